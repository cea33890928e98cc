package com.tencent.gamehelper.view;

import android.content.Context;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.chat.ChatItemView;

/**
 * Chat row telling that a member was banned from speaking: the notice text, centred in grey.
 */
public class BannedChatItemView extends ChatItemView {
    private TextView noticeView;

    public BannedChatItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widgets_chat_banned_view;
    }

    @Override
    protected void initView() {
        noticeView = (TextView) findViewById(R.id.message);
    }

    @Override
    protected void updateView() {
        if (chatData == null || chatData.msgInfo == null) {
            return;
        }
        noticeView.setText(chatData.msgInfo.f_content);
    }
}
