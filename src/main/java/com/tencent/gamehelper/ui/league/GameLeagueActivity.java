package com.tencent.gamehelper.ui.league;

import android.os.Bundle;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;

/**
 * 游戏赛事
 */
public class GameLeagueActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        // The fragment is added on every creation. BaseActivity saves no fragment state, so
        // after recreation there is none to restore.
        {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            GameLeagueFragment fragment = new GameLeagueFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commitAllowingStateLoss();
        }
    }
}
