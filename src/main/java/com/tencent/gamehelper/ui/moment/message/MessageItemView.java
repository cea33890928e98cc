/*
 * Builds one notification row from a title section and a content section, which share a single
 * MsgListenerRegistry that each row creates for itself. bindPresenter looks up both children and
 * must run after the row layout has been inflated and before any bindMsg call; otherwise both
 * child fields are still null.
 */
package com.tencent.gamehelper.ui.moment.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.FeedMsg;
import com.tencent.gamehelper.ui.moment.FeedPageState;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgListenerRegistry;

/**
 *
 * 自定义View
 *
 */
public class MessageItemView extends LinearLayout {

    private MessageSimpleTitleView titleView;
    private MessageContentView contentView;

    /**
     * Each row gets its own registry instance, and both children receive it through bindSection.
     */
    private MsgListenerRegistry msgCenter;

    private Context context;

    public MessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        msgCenter = new MsgListenerRegistry();
    }

    public void bindPresenter(FeedPageState presenter) {
        // findViewById only succeeds once the inflated children exist; MessageListAdapter calls
        // this right after inflating message_item_view.
        titleView = (MessageSimpleTitleView) findViewById(R.id.message_title);
        contentView = (MessageContentView) findViewById(R.id.message_content_container);

        titleView.bindSection(msgCenter, presenter);
        contentView.bindSection(msgCenter, presenter);
    }

    public void bindMsg(FeedMsg msg) {
        titleView.bindItem(msg);
        contentView.bindItem(msg);
    }
}
