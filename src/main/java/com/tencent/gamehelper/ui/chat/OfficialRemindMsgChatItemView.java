package com.tencent.gamehelper.ui.chat;

import android.content.Context;

/**
 * Reminders of an official account, merged into one message, shown like a system message.
 */
public class OfficialRemindMsgChatItemView extends SystemChatItemView {
    public OfficialRemindMsgChatItemView(Context context) {
        super(context);
    }
}
