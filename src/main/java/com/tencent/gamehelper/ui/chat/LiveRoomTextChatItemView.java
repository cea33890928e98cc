package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;

/**
 * A text message in a live room: the gift row's layout, in the plain text bubble.
 */
public class LiveRoomTextChatItemView extends LiveRoomGiftChatItemView {
    public LiveRoomTextChatItemView(Context context) {
        super(context);
    }

    @Override
    protected void updateView() {
        super.updateView();
        TextView content = (TextView) findViewById(R.id.chat_text);
        content.setBackgroundResource(R.drawable.chat_session_content_bg_white);
        content.setTextColor(getResources().getColor(R.color.chat_text_color));
    }
}
