package com.tencent.gamehelper.video.uicontroller;

import android.content.Context;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.video.ConfigVideo;
import com.tencent.gamehelper.video.player.VideoPlayer;

/**
 * Controls of a live video in its small (not full-screen) frame; the back button shows only when
 * the config asks for it (backSmall).
 */
public class UISimpleLayout extends UIBaseLayout {

    public UISimpleLayout(Context context, ConfigVideo config, VideoPlayer player) {
        super(context, config, player, R.layout.video_ui_simple);
        findViewById(R.id.video_back).setVisibility(config.backSmall ? VISIBLE : GONE);
    }
}
