package com.tencent.gamehelper.ui.chat;

import android.content.Context;

/**
 * An official account's picture-and-text message: a card with title, summary and icon that opens
 * its link, like a shared link.
 */
public class OfficialChatItemView extends LinkLeftChatItemView {
    public OfficialChatItemView(Context context) {
        super(context);
    }
}
