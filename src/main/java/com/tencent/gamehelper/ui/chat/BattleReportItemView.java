package com.tencent.gamehelper.ui.chat;

import android.content.Context;

/**
 * A battle report posted in a group, shown like a system message. Its sender has no avatar to
 * open.
 */
public class BattleReportItemView extends SystemChatItemView {
    public BattleReportItemView(Context context) {
        super(context);
    }
}
