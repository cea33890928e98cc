/*
 * Shows a notice row: the tip_msg layout's message view gets the message content, with its emoji
 * links drawn as pictures, each time updateView runs.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.utils.ImageOptions;

/**
 * A notice line in the middle of the chat, such as "You can chat now".
 */
public class TipChatItemView extends ChatItemView {
    private TextView messageView;

    public TipChatItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tip_msg;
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
        // Emoji pictures are square, 15 dp a side, converted to pixels for this screen's density
        // so they sit close to the line's text size.
        int size = ImageOptions.dipToPx(getContext(), 15);
        messageView.setText(EmojiParser.parse(chatData.msgInfo.f_content + "", chatData.msgInfo.f_emojiLinks, size, size));
    }
}
