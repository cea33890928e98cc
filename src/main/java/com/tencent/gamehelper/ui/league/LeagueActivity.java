/*
 * Hosts a LeagueFragment in content_frame with the action bar hidden. It sets up its own title bar
 * from the league_title extra that the league list puts on the intent, and its back button
 * finishes the activity.
 */
package com.tencent.gamehelper.ui.league;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.skin.SkinManager;

/**
 * 赛事菜单
 */
public class LeagueActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Read from the intent in initTitle; it stays null if the extra is absent.
     */
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_league);
        // The fragment is added on every creation. BaseActivity saves no fragment state, so
        // after recreation there is none to restore.
        {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            LeagueFragment fragment = new LeagueFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commitAllowingStateLoss();
            // Runs after setContentView, because initTitle looks up the title bar views in that
            // layout.
            initTitle();
        }
    }

    /**
     * 初始化顶部标题栏
     */
    private void initTitle() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("league_title");
            View fragmentTitleView = findViewById(R.id.tgt_rolecard_title_view);
            SkinManager.getInstance().applyDrawable(fragmentTitleView, "base_title_bar_drawable_bg");

            TextView fragmentTitleText = (TextView) findViewById(R.id.tgt_fragment_title);
            fragmentTitleText.setText(title);
            findViewById(R.id.league_back).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only league_back is registered with this listener, and it closes the activity.
        switch (v.getId()) {
            case R.id.league_back:
                finish();
                break;
        }
    }

}
