package com.tencent.gamehelper.video;

/**
 * Hears the player's action button (share).
 */
public interface PlayActionListener {
    PlayActionListener EMPTY = new PlayActionListener() {
        @Override
        public void onPlayAction() {
        }
    };

    void onPlayAction();
}
