package com.tencent.gamehelper.ui.chat;

import android.content.Context;

import com.tencent.gamehelper.dnf.R;

/**
 * A picture the user sent in a live room, with its send state.
 */
public class LiveRoomMyNetImageChatItemView extends NetImgRightItemView {
    public LiveRoomMyNetImageChatItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_liveroom_img_view;
    }
}
