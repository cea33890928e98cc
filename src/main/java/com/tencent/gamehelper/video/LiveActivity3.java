/*
 * Hosts a PlayerView taken from the activity_live_video layout and drives it directly. In onCreate
 * the order is setActivity, init, chat listener, then play. The listener hides the live_chat panel
 * when the player goes fullscreen and shows it again on exit. onStop pauses playback and onDestroy
 * releases the player.
 */
package com.tencent.gamehelper.video;

import android.os.Bundle;
import android.view.View;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;

/**
 * 视频播放独立的Activity
 */
public class LiveActivity3 extends BaseActivity {

    private PlayerView playerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video);
        // The player is set up on every creation, as BaseActivity saves no state to restore.
        {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            playerView = (PlayerView) findViewById(R.id.live_video);
            // setActivity must run before init: it gives the view 16:9 LinearLayout params that
            // init's status-bar margin step needs, and the activity that the fullscreen callbacks
            // use.
            playerView.setActivity(this);
            playerView.init();
            initChatListener();

            playerView.play();
        }
    }

    private void initChatListener() {
        // Only the chat show and hide callbacks act; error, pause-live and resume-live are left
        // empty here.
        playerView.setChatListener(new ChatVisibilityListener() {
            @Override
            public void hideChat() {
                findViewById(R.id.live_chat).setVisibility(View.GONE);
            }
            @Override
            public void showChat() {
                findViewById(R.id.live_chat).setVisibility(View.VISIBLE);
            }
            @Override
            public void onVideoError() {
            }
            @Override
            public void onResumeLive() {
            }
            @Override
            public void onPauseLive() {
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // For types other than 2 this pauses the player; for type 2 it calls onPauseLive, which
        // does nothing here.
        playerView.pausePlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player after the activity's own teardown.
        playerView.onActivityDestroy();
    }
}
