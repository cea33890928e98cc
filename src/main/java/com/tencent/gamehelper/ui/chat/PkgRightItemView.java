package com.tencent.gamehelper.ui.chat;

import android.content.Context;

/**
 * A red packet the user sent, with its send state.
 */
public class PkgRightItemView extends TextRightChatItemView {
    public PkgRightItemView(Context context) {
        super(context);
    }

    @Override
    protected void updateView() {
        super.updateView();
        PkgLeftItemView.showPacket(this);
    }
}
