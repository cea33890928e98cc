package com.tencent.gamehelper.ui.chat;

import android.content.Context;

/**
 * A picture the user is sending in a room's second list, as one line of text.
 */
public class TextStyleLocalImgItemView extends TextStyleTextChatItemView {
    public TextStyleLocalImgItemView(Context context) {
        super(context);
    }
}
