package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;

/**
 * Compact row of a room's second list: the sender's name, then the message as one line of text
 * ("[Picture]", "[Link] title" and the like for messages that are not text).
 */
public class TextStyleTextChatItemView extends ChatItemView {
    private TextView messageView;

    public TextStyleTextChatItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_text_style_view;
    }

    @Override
    protected void initView() {
        messageView = (TextView) findViewById(R.id.message);
    }

    @Override
    protected void updateView() {
        if (chatData == null || chatData.msgInfo == null) {
            return;
        }
        String name = chatData.msgInfo.f_fromRoleName + "：";
        SpannableStringBuilder text = new SpannableStringBuilder(name);
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.chat_name_color)), 0, name.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append(ChatMsgHelper2.getMsgDisplayText(chatData.msgInfo));
        messageView.setText(text);
        messageView.setTag(chatData.msgInfo);
        messageView.setOnLongClickListener(longClickListener);
    }
}
