/*
 * Lets the user edit a slogan handed in by the launching Intent and sends it back to the caller.
 * onCreate inflates the layout, wires the back and 完成 buttons, then fills the EditText from the
 * "slogan" and "slogan_hint" extras. Pressing 完成 trims the text, rejects it if it is longer than
 * 200 characters, and otherwise returns it with RESULT_OK along with the caller's "item_position"
 * extra echoed back unchanged.
 */
package com.tencent.gamehelper.ui.chat.openblack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;

/**
 * 编辑口号的Activity
 */
public class OpenBlackSloganActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Written by initData and read by submitSlogan.
     */
    private EditText sloganEdit; //口号的文本

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_black_slogan);
        // initViews must run before initData, because initData writes into sloganEdit.
        initViews();
        initData();
    }

    private void initViews() {
        setTitle("开黑口号");
        findViewById(R.id.back).setOnClickListener(this);
        TextView tvRight = (TextView)findViewById(R.id.funcation);
        tvRight.setText("完成");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(this);

        sloganEdit = (EditText) findViewById(R.id.slogan_edit);
    }

    private void initData() {
        Intent intent = getIntent();
        String slogan = intent.getStringExtra("slogan");
        sloganEdit.setText(slogan);
        // Puts the cursor after the existing text; for example, a 10-character slogan places it at
        // index 10.
        sloganEdit.setSelection(slogan.length());

        String sloganHint = intent.getStringExtra("slogan_hint");
        sloganEdit.setHint(sloganHint);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.funcation:
                submitSlogan();
                break;
            default:
                break;
        }
    }

    private void submitSlogan() {
        // Trimmed first, so surrounding spaces don't count toward the limit; 199 characters plus 3
        // trailing spaces is 199 and passes.
        String slogan = sloganEdit.getText().toString().trim();
        if (slogan.length() > 200) {
            showToast("字数不能超过200");
            return;
        }
        // Defaults to 0 when the caller supplied no position.
        int itemPosition = getIntent().getIntExtra("item_position", 0);
        Intent result = new Intent();
        result.putExtra("slogan", slogan);
        result.putExtra("item_position", itemPosition);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

}
