package com.tencent.gamehelper.ui.chat;

import android.content.Context;

/**
 * A red packet in a room's second list, as one line of text.
 */
public class TextStylePkgChatItemView extends TextStyleTextChatItemView {
    public TextStylePkgChatItemView(Context context) {
        super(context);
    }
}
