package com.tencent.gamehelper.video.uicontroller;

import android.content.Context;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.video.ConfigVideo;
import com.tencent.gamehelper.video.player.VideoPlayer;

/**
 * Controls of a recorded video in its small frame: a play button over the picture and the
 * full-screen button.
 */
public class UISmallVdoLayout extends UIBaseLayout {

    public UISmallVdoLayout(Context context, ConfigVideo config, VideoPlayer player) {
        super(context, config, player, R.layout.video_ui_vdo_small);
        findViewById(R.id.video_back).setVisibility(config.backSmall ? VISIBLE : GONE);
    }

    public void releaseLayout() {
        release();
    }
}
