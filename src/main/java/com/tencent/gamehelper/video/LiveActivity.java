/*
 * Hides the action bar and adds a LiveFragment into content_frame; the fragment builds and runs
 * the player itself.
 */
package com.tencent.gamehelper.video;

import android.os.Bundle;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;

/**
 * 视频播放独立的Activity
 */
public class LiveActivity extends BaseActivity {

    private LiveFragment liveFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_live);
        // The fragment is added on every creation, as BaseActivity saves no fragment state.
        {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            liveFragment = new LiveFragment();
            // commitAllowingStateLoss does not throw if the activity has already saved its state.
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, liveFragment).commitAllowingStateLoss();
        }
    }
}
