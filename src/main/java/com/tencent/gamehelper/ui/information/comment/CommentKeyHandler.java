package com.tencent.gamehelper.ui.information.comment;

import android.view.KeyEvent;

/**
 * Key and back events that the comment activity passes to its comment fragment.
 */
public interface CommentKeyHandler {
    void onKeyEvent(int keyCode, KeyEvent event);

    void setBackResult();
}
