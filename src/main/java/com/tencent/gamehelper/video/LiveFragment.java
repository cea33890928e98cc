/*
 * A fragment version of LiveActivity3: it inflates chat_live_layout and finds the PlayerView in
 * it. In onViewCreated it hides the host's action bar, then calls setActivity, init, sets the chat
 * listener and calls play. The listener toggles the live_chat view inside the fragment's view for
 * fullscreen entry and exit. onStop pauses and onDestroy releases the player.
 */
package com.tencent.gamehelper.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.dnf.R;

/**
 * 视频播放独立的Fragment
 */
public class LiveFragment extends BaseFragment {

    private PlayerView playerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the XML root's layout params are not applied; PlayerView's size is set
        // later by setActivity.
        return inflater.inflate(R.layout.chat_live_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((BaseActivity) getActivity()).getSupportActionBar().hide();

        // The player view is looked up only after onCreateView has returned, so getView is
        // non-null here.
        playerView = (PlayerView) getView().findViewById(R.id.live_video);
        playerView.setActivity(getActivity());
        playerView.init();
        initChatListener();

        playerView.play();
    }

    private void initChatListener() {
        playerView.setChatListener(new ChatVisibilityListener() {
            @Override
            public void hideChat() {
                // live_chat is looked up in the fragment's view on each call rather than being
                // cached.
                getView().findViewById(R.id.live_chat).setVisibility(View.GONE);
            }
            @Override
            public void showChat() {
                getView().findViewById(R.id.live_chat).setVisibility(View.VISIBLE);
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
        // Type 2 routes to onPauseLive, which is empty here; other types pause the player.
        playerView.pausePlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the player is released when the fragment itself is
        // destroyed.
        playerView.onActivityDestroy();
    }
}
