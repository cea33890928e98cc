package com.tencent.gamehelper.ui.chat;

import android.content.Context;

/**
 * A shared location in a room's second list, as one line of text.
 */
public class TextStyleDistanceChatItemView extends TextStyleTextChatItemView {
    public TextStyleDistanceChatItemView(Context context) {
        super(context);
    }
}
