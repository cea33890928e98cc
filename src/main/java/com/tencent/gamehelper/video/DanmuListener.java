package com.tencent.gamehelper.video;

/**
 * Hears a bullet comment (danmu) the user typed on the full-screen player, for the room to send.
 */
public interface DanmuListener {
    DanmuListener EMPTY = new DanmuListener() {
        @Override
        public void onDanmu(String msg) {
        }
    };

    void onDanmu(String msg);
}
