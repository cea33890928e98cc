package com.tencent.gamehelper.video.uicontroller;

import com.tencent.gamehelper.model.MsgInfo;

/**
 * The part of a control layout that follows the activity's life and shows bullet comments.
 */
public interface UiState {
    UiState EMPTY = new UiState() {
        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void addDanmu(MsgInfo msg, int type) {
        }
    };

    void onPause();

    void onResume();

    void onDestroy();

    void addDanmu(MsgInfo msg, int type);
}
