package com.tencent.gamehelper.video.player;

/**
 * How the player speaks to the view around it: a notice (ConfigVideo.VC_NOTICE_*) or a plain
 * text over the picture, hiding it, a bullet comment to send, and a video error.
 */
public interface PlayerNoticeListener {
    void showNotice(int type, String msg);

    void showText(String msg);

    void hideNotice();

    void onDanmuMessage(String msg);

    void onVideoError();
}
