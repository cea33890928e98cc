/*
 * Displays a chat tip message as a single line of plain content text, truncated in the middle when
 * it does not fit.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.MsgInfo;

public class SelfGroupTipChatItemView extends ChatItemView {
    private TextView messageView;

    public SelfGroupTipChatItemView(Context context) {
        super(context);
    }

    @Override
    protected void updateView() {
        if (chatData == null || chatData.msgInfo == null) {
            return;
        }
        MsgInfo msgInfo = chatData.msgInfo;
        switch (msgInfo.f_type) {
            default:
                // Every f_type takes the default branch, so the raw content is shown as-is.
                messageView.setText(msgInfo.f_content);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tip_msg;
    }

    @Override
    protected void initView() {
        messageView = (TextView) findViewById(R.id.message);
        // MIDDLE ellipsizing keeps both the start and the end of a long tip visible.
        messageView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }
}
