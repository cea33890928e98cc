package com.tencent.gamehelper.ui.chat;

import android.content.Context;

/**
 * The notice line told when a red packet is taken.
 */
public class PkgTipsItemView extends TipChatItemView {
    public PkgTipsItemView(Context context) {
        super(context);
    }
}
