package com.tencent.gamehelper.video;

/**
 * What the player asks of the screen around it: hide the chat in full screen and show it again,
 * and the live room's own handling of a video error and of pausing or resuming a live replay.
 */
public interface ChatVisibilityListener {
    ChatVisibilityListener EMPTY = new ChatVisibilityListener() {
        @Override
        public void hideChat() {
        }

        @Override
        public void showChat() {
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
    };

    void hideChat();

    void showChat();

    void onVideoError();

    void onResumeLive();

    void onPauseLive();
}
