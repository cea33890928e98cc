package com.tencent.gamehelper.video.uicontroller;

import com.tencent.gamehelper.netscene.OnNetEndListener;

/**
 * What the player's control layouts ask of the PlayerView: leave, switch full screen, the action
 * button, and a fresh play address (config.playUrl is set before the listener is called).
 */
public interface FullScreenCallback {
    void onBack();

    void onEnterFullScreen();

    void onExitFullScreen();

    void onPlayAction();

    void onRequestPlayUrl(OnNetEndListener listener);
}
