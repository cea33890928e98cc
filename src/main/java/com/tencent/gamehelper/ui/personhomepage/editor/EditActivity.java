/*
 * Hosts one profile editor chosen by the launching intent: the "type" extra picks the name editor
 * (1) or the sex editor (2), and the "title" extra fills the title bar. The editor sits in
 * fragment_container. The title bar's save button calls the editor's save(), which either sends a
 * request or just closes the page. The back button closes the page without saving.
 */
package com.tencent.gamehelper.ui.personhomepage.editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.skin.SkinManager;

/**
 * 个人资料编辑，根据type加载对应的BaseEditFragment作为编辑器
 */
public class EditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null when type is neither 1 nor 2, for example the default 0 when the extra is
     * missing. In that case no editor is shown and the save button does nothing.
     */
    private BaseEditFragment fragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_editor);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        View titleBar = findViewById(R.id.tgt_private_edit);
        SkinManager.getInstance().applyDrawable(titleBar, "base_title_bar_drawable_bg");

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        ((TextView) findViewById(R.id.private_edit_title)).setText(title);
        TextView function = (TextView) findViewById(R.id.function);
        function.setOnClickListener(this);
        function.setText(getResources().getString(R.string.private_save));
        findViewById(R.id.private_edit_back).setOnClickListener(this);
        int type = intent.getIntExtra("type", 0);
        switch (type) {
            case 1:
                fragment = new EditNameFragment();
                break;
            case 2:
                fragment = new EditSexFragment();
                break;
        }
        // An editor the fragment manager brought back on recreation is used, so no second editor
        // fragment is added on top of it.
        BaseEditFragment restored = (BaseEditFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // After recreation the restored editor replaces the one just built, so save() reaches the
        // fragment that is actually on screen.
        if (restored != null) {
            fragment = restored;
        } else if (fragment != null) {
            // The editor is added only when nothing was restored, so the container never holds two
            // editors.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.function:
                if (fragment != null) {
                    fragment.save();
                }
                break;
            case R.id.private_edit_back:
                finish();
                break;
        }
    }
}
