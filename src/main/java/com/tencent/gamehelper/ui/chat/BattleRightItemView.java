package com.tencent.gamehelper.ui.chat;

import android.content.Context;

/**
 * The user's own invitation to team up for a match, with its send state.
 */
public class BattleRightItemView extends TextRightChatItemView {
    public BattleRightItemView(Context context) {
        super(context);
    }
}
