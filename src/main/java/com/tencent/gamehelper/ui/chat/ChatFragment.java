package com.tencent.gamehelper.ui.chat;

import android.view.KeyEvent;

/**
 * What ChatActivity asks of the chat screen it hosts, whatever the chat's kind.
 */
public interface ChatFragment {
    /** Whether the screen is being rebuilt from saved state. */
    void setResumedState(boolean resumed);

    /** Sees every key event first; true consumes it. */
    boolean onBackKeyPressed(KeyEvent event);

    /** The back button; true when the screen handled it. */
    boolean handleBackPress();

    /** The activity came back to the front: extra input panels close. */
    void onExtraPanelHide();
}
