package com.tencent.gamehelper.ui.chat;

import android.content.Context;

/**
 * A dice throw in a room's second list, as one line of text.
 */
public class TextStyleDiceChatItemView extends TextStyleTextChatItemView {
    public TextStyleDiceChatItemView(Context context) {
        super(context);
    }
}
