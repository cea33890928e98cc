package com.tencent.gamehelper.ui.chat;

import android.content.Context;

import com.tencent.gamehelper.dnf.R;

/**
 * A picture someone sent in a live room.
 */
public class LiveRoomNetImgChatItemView extends NetImgLeftItemView {
    public LiveRoomNetImgChatItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_liveroom_img_view;
    }
}
