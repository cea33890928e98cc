/*
 * Renders a notification row's header: the sender's avatar, name and time, plus a reply button.
 * bindItem keeps the bound message and shows the reply button only for type 2. Clicking it opens
 * SingleMomentActivity in reply mode, passing along the moment ids and the message itself.
 * bindSection and setupMsgCenter do nothing.
 */
package com.tencent.gamehelper.ui.moment.message;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.FeedMsg;
import com.tencent.gamehelper.ui.moment.FeedPageState;
import com.tencent.gamehelper.ui.moment.SingleMomentActivity;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgListenerRegistry;
import com.tencent.gamehelper.ui.moment.section.SectionView;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.utils.ViewInjector;

public class MessageSimpleTitleView extends SectionView<FeedMsg>{

    @ViewId(id = R.id.message_title_avatar)
    private ImageView avatarView;
    @ViewId(id = R.id.message_title_name)
    private TextView nameView;
    @ViewId(id = R.id.message_title_reply)
    private TextView replyView;
    @ViewId(id = R.id.message_title_time)
    private TextView timeView;

    /**
     * The click listener reads this field when the click happens, so a recycled header always
     * replies to the message it was last bound to.
     */
    private FeedMsg feedMsg;

    private OnClickListener replyClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.message_title_reply:
                    Context context = getContext();
                    Intent intent = new Intent(context, SingleMomentActivity.class);
                    intent.putExtra("friendGameId", feedMsg.f_gameId);
                    intent.putExtra("feedId", feedMsg.f_feedId);
                    // The "reply" flag and the FeedMsg extra are the only differences from the
                    // row's own click, which opens the moment with just the game id and feed id.
                    intent.putExtra("reply", true);
                    intent.putExtra("feedMsg", feedMsg);
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
        }

    };

    public MessageSimpleTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.message_title_view, this, true);
        ViewInjector.from(this).inject();
    }


    @Override
    public void bindSection(MsgListenerRegistry sectionMsgCenter, FeedPageState presenter) {
    }

    @Override
    public void bindItem(FeedMsg msg) {
        feedMsg = msg;
        // Type 1 rows offer no reply button; type 2 shows it and attaches the one shared listener
        // instance again.
        if (msg.f_type == 1) {
            replyView.setVisibility(GONE);
        } else if ((msg.f_type == 2)) {
            replyView.setVisibility(VISIBLE);
            replyView.setOnClickListener(replyClickListener);
        }
        timeView.setText(msg.f_timeDesc);
        nameView.setText(msg.f_name);
        // The avatar URL is loaded asynchronously into the view.
        ImageLoader.getInstance().displayImage(msg.f_roleIcon, avatarView);
    }

    @Override
    protected void setupMsgCenter(MsgListenerRegistry msgListeners) {
    }
}
