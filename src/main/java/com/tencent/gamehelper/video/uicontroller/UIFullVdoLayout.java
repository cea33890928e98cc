/*
 * Full-screen controls for a recorded video; they differ from the base only in that back leaves
 * full screen through onExitFullScreen.
 */
package com.tencent.gamehelper.video.uicontroller;

import android.content.Context;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.video.ConfigVideo;
import com.tencent.gamehelper.video.player.VideoPlayer;

/**
 * Controls of a recorded video in full screen: back leaves full screen.
 */
public class UIFullVdoLayout extends UIBaseLayout {

    public UIFullVdoLayout(Context context, ConfigVideo config, VideoPlayer player) {
        super(context, config, player, R.layout.video_ui_vdo_full);
    }

    /**
     * Public form of release, which cancels the pending hide of the bars.
     */
    public void releaseLayout() {
        release();
    }

    @Override
    protected void onBackClick() {
        callback.onExitFullScreen();
    }
}
