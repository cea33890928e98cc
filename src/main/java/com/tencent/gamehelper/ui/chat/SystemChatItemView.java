/*
 * Renders a system chat message as an orange 【sender】 tag followed by the content, with emoji
 * links turned into inline images. When viewType is 2 it also restyles the layout as a rounded
 * bubble, adding spacing, margins and padding before the text is bound.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.utils.ImageOptions;

/**
 * 系统消息view
 */
public class SystemChatItemView extends ChatItemView {
    private TextView systemMessageView;

    public SystemChatItemView(Context context) {
        super(context);
    }

    @Override
    protected void updateView() {
        // The bubble styling is applied only for viewType 2, and before the msgInfo null check, so
        // the layout changes even when there is no message to show.
        if (chatData != null && chatData.viewType == 2) {
            View bottomLayout = findViewById(R.id.bottomlayout);
            if (bottomLayout != null && bottomLayout.getLayoutParams() != null) {
                ViewGroup.LayoutParams params = bottomLayout.getLayoutParams();
                // Sets the bottom spacer height to 6.66dp, converted to pixels.
                params.height = (int) ImageOptions.dipToPxFloat(AppInitializer.getInstance().getContext(), 6.66f);
                bottomLayout.setLayoutParams(params);
            }

            // The cast below needs LinearLayout params, so the margins and padding are applied
            // only when the parent is a LinearLayout.
            if (systemMessageView != null && systemMessageView.getLayoutParams() != null && systemMessageView.getLayoutParams() instanceof  LinearLayout.LayoutParams) {
                systemMessageView.setBackgroundResource(R.drawable.liveroom_system_msg_shape);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)systemMessageView.getLayoutParams();
                params.topMargin = ImageOptions.dipToPx(AppInitializer.getInstance().getContext(), 3);
                params.leftMargin = params.rightMargin = ImageOptions.dipToPx(AppInitializer.getInstance().getContext(), 6);
                systemMessageView.setLayoutParams(params);

                int padding = ImageOptions.dipToPx(AppInitializer.getInstance().getContext(), 5);
                systemMessageView.setPadding(padding, padding, padding, padding);
            }
        }

        if (chatData == null || chatData.msgInfo == null) {
            return;
        }

        MsgInfo msgInfo = chatData.msgInfo;
        String tag = "【" + msgInfo.f_fromRoleName + "】";
        // Appending "" turns a null content into the text "null" rather than passing null to the
        // parser.
        String msg = msgInfo.f_content + "";

        SpannableStringBuilder ssb = new SpannableStringBuilder(tag);

        //橙色字体
        ssb.setSpan(new ForegroundColorSpan(0xFFF95A08), 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Emoji images are drawn 15dp square, so they line up with the text.
        int imageTextSize = ImageOptions.dipToPx(getContext(), 15);
        ssb.append(EmojiParser.parse(msg, msgInfo.f_emojiLinks, imageTextSize, imageTextSize));

        systemMessageView.setText(ssb);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_system_view;
    }

    @Override
    protected void initView() {
        systemMessageView = (TextView)findViewById(R.id.message);
    }
}
