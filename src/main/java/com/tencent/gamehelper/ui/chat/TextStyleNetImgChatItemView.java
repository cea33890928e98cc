package com.tencent.gamehelper.ui.chat;

import android.content.Context;

/**
 * A picture in a room's second list, as one line of text.
 */
public class TextStyleNetImgChatItemView extends TextStyleTextChatItemView {
    public TextStyleNetImgChatItemView(Context context) {
        super(context);
    }
}
