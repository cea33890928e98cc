/*
 * Shows the action bar under a feed item: time, source, and delete, like and comment buttons whose
 * clicks go to the page state's span object or to a comment input dialog. The constructor inflates
 * the layout and injects the annotated views. bindSection must run before bindItem, since bindItem
 * reads momentState.pageType and clicks use the handler that bindSection builds. bindItem then
 * records the item that clicks and the comment builder act on.
 */
package com.tencent.gamehelper.ui.moment.section;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.moment.CommentActionHandler;
import com.tencent.gamehelper.ui.moment.CommentTransform;
import com.tencent.gamehelper.ui.moment.FeedPageState;
import com.tencent.gamehelper.ui.moment.model.CommentData;
import com.tencent.gamehelper.ui.moment.msgcenter.MessageListener;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgId;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgListenerRegistry;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgSubscriber;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.utils.ViewInjector;

public class AttachSimpleView extends SectionView<FeedItem> implements View.OnClickListener, MessageListener {
    @ViewId(value = R.id.feed_attach_time)
    private TextView timeView;
    @ViewId(value = R.id.feed_attach_source)
    private TextView sourceView;

    @ViewId(value = R.id.feed_attach_delete)
    private TextView deleteView;
    @ViewId(value = R.id.feed_attach_like)
    private TextView likeView;
    @ViewId(value = R.id.feed_attach_comment)
    private TextView commentView;

    /**
     * The last item bound; commentBuilder and onClick read it, so both need bindItem to have run.
     */
    private FeedItem feedItem;
    private FeedPageState momentState;
    private CommentActionHandler actions;
    private MsgSubscriber msgSubscriber;
    private Context context;

    /**
     * Ignores the comment passed in and builds a new one from the viewer: their user id and
     * nickname, and the role id of their main role for the feed's game, or 0 when they have none.
     */
    private CommentTransform commentBuilder = new CommentTransform() {
        @Override
        public CommentData transform(CommentData comment) {
            Role role = RoleManager.getInstance().getMainRoleByGameId(feedItem.f_gameId);

            CommentData myComment = new CommentData();
            myComment.userId = momentState.userId;
            myComment.roleId = role == null ? 0 : role.f_roleId;
            myComment.name = momentState.nickName;
            return myComment;
        }
    };

    public AttachSimpleView(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;
        // Inflates straight into this view, which must happen before inject so the @ViewId fields
        // can be found.
        LayoutInflater.from(context).inflate(R.layout.feed_attach_simple_view, this, true);

        ViewInjector.bind(this).inject();

        deleteView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        commentView.setOnClickListener(this);
    }

    @Override
    public void bindSection(MsgListenerRegistry msgCenter, FeedPageState momentState) {
        setupMsgCenter(msgCenter);

        this.momentState = momentState;
        // A new handler is made on each bind so that it holds this state and this view's
        // commentBuilder.
        actions = new CommentActionHandler(context, momentState, commentBuilder);

        // Type 1 shows delete, type 2 hides it, and type 3 shows it only when the page owner is
        // the viewer; other types leave it unchanged, and type 5 is decided per item in bindItem.
        if (momentState.pageType == 1) {
            deleteView.setVisibility(VISIBLE);
        } else if (momentState.pageType == 2) {
            deleteView.setVisibility(GONE);
        } else if (momentState.pageType == 3) {
            if(momentState.ownerUserId == momentState.userId) {
                deleteView.setVisibility(VISIBLE);
            } else {
                deleteView.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void setupMsgCenter(MsgListenerRegistry msgCenter) {
        host = msgCenter;

        // A new subscriber is made on each call; since the registry rejects a listener it already
        // holds, binding again to the same registry does not deliver MSG_TEST twice.
        msgSubscriber = new MsgSubscriber(host);
        msgSubscriber.subscribe(MsgId.MSG_TEST, this);
    }

    @Override
    public void bindItem(FeedItem item) {
        bindItem(item, 1);
    }

    // flag: 1 updates likes and comments, 2 only likes, 3 only comments
    public void bindItem(FeedItem item, int flag) {
        feedItem = item;
        timeView.setText(item.f_timeDesc);
        sourceView.setText(item.f_source);
        // On type 5 pages, delete is shown only for items the viewer wrote.
        if(momentState.pageType == 5) {
            if(momentState.userId == item.f_userId) {
                deleteView.setVisibility(VISIBLE);
            } else {
                deleteView.setVisibility(GONE);
            }
        }
        // Time and source are set for any flag; a flag other than 1, 2 or 3 updates neither count.
        if (flag == 1 || flag == 2) {
            updateLike(item);
        }
        if (flag == 1 || flag == 3) {
            updateComment(item);
        }
    }

    private void updateLike(FeedItem item) {
        likeView.setText(item.f_likeTotal);

        Drawable drawable = null;
        // Any f_isLike other than 0 shows the liked icon, placed left of the count at its
        // intrinsic size.
        if (item.f_isLike == 0) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.feed_dislike);
        } else {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.feed_like);
        }
        likeView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    private void updateComment(FeedItem item) {
        commentView.setText(item.f_commentTotal);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.feed_attach_delete: {
                // Delete and like are handed to the page state's span object; comment opens the
                // input dialog for this feed id, through the handler that was given commentBuilder
                // in bindSection.
                momentState.span.delete(feedItem);
            }
            break;
            case R.id.feed_attach_like: {
                momentState.span.like(feedItem);
            }
            break;
            case R.id.feed_attach_comment: {
                actions.showInputDialog(feedItem.f_feedId);
            }
            break;
        }
    }

    /**
     * Receives MSG_TEST from the subscription made in setupMsgCenter; no case acts on it.
     */
    @Override
    public void onMessage(MsgId msgId, Object ext) {
        switch (msgId) {
            case MSG_TEST:
                break;
        }
    }
}
