package com.tencent.gamehelper.ui.chat;

import android.content.Context;

/**
 * A shared link in a room's second list, as one line of text.
 */
public class TextStyleLinkChatItemView extends TextStyleTextChatItemView {
    public TextStyleLinkChatItemView(Context context) {
        super(context);
    }
}
