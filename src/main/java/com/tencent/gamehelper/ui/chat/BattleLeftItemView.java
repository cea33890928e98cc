package com.tencent.gamehelper.ui.chat;

import android.content.Context;

/**
 * Someone's invitation to team up for a match: its text in a bubble on the left.
 */
public class BattleLeftItemView extends TextLeftChatItemView {
    public BattleLeftItemView(Context context) {
        super(context);
    }
}
