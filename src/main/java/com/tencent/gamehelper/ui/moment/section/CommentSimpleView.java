/*
 * Shows a feed item's like line and comment list under a triangle pointer, built as clickable
 * spans by CommentFormatter through spanFactory. Each span is a CommentSpan whose action code
 * picks what a tap does: open a role, act on a comment through CommentActionHandler, or expand the
 * comments. A long press on a comment can delete it or block its writer. bindSection must come
 * before bindItem, which reads momentState.pageType; on type 3 pages the comment list stays
 * hidden, and only the like line and the bottom margin change.
 */
package com.tencent.gamehelper.ui.moment.section;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.moment.CommentActionHandler;
import com.tencent.gamehelper.ui.moment.CommentFormatter;
import com.tencent.gamehelper.ui.moment.CommentTransform;
import com.tencent.gamehelper.ui.moment.FeedPageState;
import com.tencent.gamehelper.ui.moment.common.ClickableTextSpan;
import com.tencent.gamehelper.ui.moment.common.SpanFactory;
import com.tencent.gamehelper.ui.moment.common.SpanMovementMethod;
import com.tencent.gamehelper.ui.moment.common.TriangleView;
import com.tencent.gamehelper.ui.moment.model.CommentData;
import com.tencent.gamehelper.ui.moment.msgcenter.MessageListener;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgId;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgListenerRegistry;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgSubscriber;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.view.ActionPopup;

public class CommentSimpleView extends SectionView<FeedItem> implements MessageListener {

    @ViewId(value = R.id.feed_comment_like)
    private TextView likeView;
    @ViewId(value = R.id.feed_comment_content)
    private TextView contentView;
    @ViewId(value = R.id.triangle_view)
    private TriangleView triangleView;

    private FeedItem feedItem;
    /**
     * The bottom margin applied on type 3 pages while the like line is shown; it is read once from
     * the feed_like_pb dimension and truncated to whole pixels, so 12.6 becomes 12.
     */
    private final int likeBottomMargin;
    private CommentFormatter formatter;
    private FeedPageState momentState;
    private CommentActionHandler actions;
    private MsgSubscriber msgSubscriber;
    private Context context;
    /**
     * Kept so the popup's own button handlers can dismiss it.
     */
    private PopupWindow popupWindow;

    // span action: 1 like entry, 2 comment, 3 expand all
    private SpanFactory spanFactory = new SpanFactory() {
        // The expand span needs no role or comment; its click reads the bound feedItem.
        @Override
        public ClickableTextSpan createMoreSpan() {
            return new CommentSpan(3);
        }

        // The user span keeps the role id it will open.
        @Override
        public ClickableTextSpan createUserSpan(long roleId) {
            return new CommentSpan(roleId, 1);
        }

        // The comment span keeps the comment for replying, deleting and blocking.
        @Override
        public ClickableTextSpan createCommentSpan(CommentData comment) {
            return new CommentSpan(comment, 2);
        }
    };

    /**
     * Builds a reply to the tapped comment: it keeps that comment's id, sets the viewer's user id,
     * nickname and main role id for the feed's game (0 if there is none), and copies the tapped
     * writer into the reply fields; tapping a comment by role 7 named A gives replyRoleId 7 and
     * replyName A.
     */
    private CommentTransform commentBuilder = new CommentTransform() {
        @Override
        public CommentData transform(CommentData comment) {
            Role role = RoleManager.getInstance().getMainRoleByGameId(feedItem.f_gameId);

            CommentData myComment = new CommentData();
            myComment.commentId = comment.commentId;
            myComment.userId = momentState.userId;
            myComment.roleId = role == null ? 0 : role.f_roleId;
            myComment.name = momentState.nickName;
            myComment.replyRoleId = comment.roleId;
            myComment.replyUserId = comment.userId;
            myComment.replyName = comment.name;
            return myComment;
        }
    };


    public CommentSimpleView(Context c, AttributeSet attrs) {
        super(c, attrs);

        // Inflates into this view before inject so the @ViewId fields resolve.
        LayoutInflater.from(c).inflate(R.layout.feed_comment_simple_view, this, true);
        ViewInjector.bind(this).inject();

        context = c;
        // The spans from spanFactory read momentState, actions and feedItem only when tapped, so
        // the formatter can be made before bindSection sets them.
        formatter = new CommentFormatter(context, spanFactory);

        final Resources res = context.getResources();
        likeBottomMargin = (int) res.getDimension(R.dimen.feed_like_pb);
    }

    @Override
    public void bindSection(MsgListenerRegistry msgCenter, FeedPageState momentState) {
        setupMsgCenter(msgCenter);

        this.momentState = momentState;
        actions = new CommentActionHandler(context, this.momentState, commentBuilder);

        // Types 1, 2 and 5 show both views, type 3 shows only the likes, and any other type keeps
        // the current visibility.
        if (momentState.pageType == 1) {
            likeView.setVisibility(VISIBLE);
            contentView.setVisibility(VISIBLE);
        } else if (momentState.pageType == 2) {
            likeView.setVisibility(VISIBLE);
            contentView.setVisibility(VISIBLE);
        } else if (momentState.pageType == 5) {
            likeView.setVisibility(VISIBLE);
            contentView.setVisibility(VISIBLE);
        } else if (momentState.pageType == 3) {
            likeView.setVisibility(VISIBLE);
            contentView.setVisibility(GONE);
        }
    }

    @Override
    protected void setupMsgCenter(MsgListenerRegistry msgCenter) {
        host = msgCenter;

        // Each call makes a new subscriber; the registry turns down a listener it already holds
        // for MSG_TEST.
        msgSubscriber = new MsgSubscriber(host);
        msgSubscriber.subscribe(MsgId.MSG_TEST, this);
    }

    @Override
    public void bindItem(FeedItem item) {
        bindItem(item, 1);
    }

    // flag: 1 updates likes and comments, 2 only likes, 3 only comments
    public void bindItem(FeedItem item, int flag) {
        // feedItem is updated before either part, so the spans built here act on this item.
        feedItem = item;
        if (flag == 1 || flag == 2) {
            updateLikes(item);
        }
        if (flag == 1 || flag == 3) {
            updateComments(item);
        }
    }

    public void updateLikes(FeedItem item) {
        // With no likes, the line is cleared and hidden, and the type 3 margin and
        // updateVisibility below react to that.
        if (item.likeItems.size() > 0) {
            likeView.setVisibility(VISIBLE);
            SpannableStringBuilder builder = formatter.buildLikeText(item.likeItems, item.f_likeTotal);
            likeView.setText(builder);
            // Set so that touches on the text are passed to the spans.
            likeView.setMovementMethod(new SpanMovementMethod());
        } else {
            likeView.setText("");
            likeView.setVisibility(GONE);
        }

        if (momentState.pageType == 3) {
            // Needs the view to already hold MarginLayoutParams from its parent; the margin drops
            // to 0 when the likes are hidden, so no gap is left.
            MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
            if (likeView.getVisibility() == VISIBLE) {
                layoutParams.bottomMargin = likeBottomMargin;
            } else {
                layoutParams.bottomMargin = 0;
            }
            setLayoutParams(layoutParams);
        }

        updateVisibility();
    }

    public void updateComments(FeedItem item) {
        // More is offered unless the total parses as a number no larger than the loaded count: a
        // total of "12" with 5 loaded shows it, "5" with 5 loaded does not, and a non-numeric
        // total always shows it.
        boolean showMore = true;
        if (JsonUtils.isNumber(item.f_commentTotal)) {
            if (JsonUtils.parseInt(item.f_commentTotal) <= item.commentItems.size()) {
                showMore = false;
            }
        }

        // Type 3 pages skip the comment list and the triangle update entirely.
        if (momentState.pageType != 3) {
            if (item.commentItems.size() > 0) {
                contentView.setVisibility(VISIBLE);
                SpannableStringBuilder builder = formatter.buildCommentText(item.commentItems, showMore);
                contentView.setText(builder);
                contentView.setMovementMethod(new SpanMovementMethod());
            } else {
                contentView.setVisibility(GONE);
                contentView.setText("");
            }
            updateVisibility();
        }
    }

    private void updateVisibility() {

        // The triangle hides only when both the likes and the comments are gone; type 3 pages
        // leave it unchanged.
        if(momentState.pageType != 3) {
            if (contentView.getVisibility() == GONE && likeView.getVisibility() == GONE) {
                triangleView.setVisibility(GONE);
            } else {
                triangleView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Gets MSG_TEST from the subscription made above; no case acts on it.
     */
    @Override
    public void onMessage(MsgId msgId, Object ext) {
        switch (msgId) {
            case MSG_TEST:
                break;
        }
    }

    /**
     * One span type serves all three actions; each constructor sets only the data its action uses,
     * so otherwise roleId stays 0 and comment stays null.
     */
    public class CommentSpan extends ClickableTextSpan {
        private int action;
        private long roleId;
        private CommentData comment;

        /**
         * Set through setPressed and drawn by updateDrawState as a background tint.
         */
        private boolean pressed;

        public CommentSpan(int act) {
            action = act;
        }

        public CommentSpan(long id, int act) {
            roleId = id;
            action = act;
        }

        public CommentSpan(CommentData cmt, int act) {
            comment = cmt;
            action = act;
        }

        @Override
        public void setPressed(boolean p) {
            pressed = p;
        }

        @Override
        public void onLongClick(View v, int y) {
            // Only comment spans get the popup, and only when the viewer wrote the feed but not
            // the comment; it is placed at half the view's width, with the touch y moved up by the
            // view's height, so y 300 in a 120px view gives 180.
            if(action == 2 && momentState.userId == feedItem.f_userId && momentState.userId != comment.userId) {
                int x = v.getWidth() / 2;
                y = y - v.getHeight();
                // The first button deletes this comment from this feed and the second blocks the
                // comment's writer; both dismiss the popup stored in popupWindow.
                popupWindow = ActionPopup.show(context, v, "\u5220\u9664", "\u62c9\u9ed1", x, y, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions.deleteComment(feedItem.f_feedId, comment);
                        popupWindow.dismiss();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        momentState.span.blockUser(comment.userId);
                        popupWindow.dismiss();
                    }
                });
            }
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // Like-entry and expand spans draw in blue and comment spans in dark text, none of
            // them underlined, with a highlight background only while pressed.
            if (action == 1 || action == 3) {
                paint.setColor(getResources().getColor(R.color.feed_text_blue));
            } else {
                paint.setColor(getResources().getColor(R.color.c_0e0e0e));
            }
            paint.setUnderlineText(false);
            if (pressed) {
                paint.bgColor = getResources().getColor(R.color.info_item_pressed);
            } else {
                paint.bgColor = getResources().getColor(R.color.transparent);
            }
        }

        @Override
        public void onClick(View widget) {
            // Action 1 opens the stored role, 2 passes the comment to the handler for this feed,
            // and 3 asks the page state to expand this item's comments; other codes do nothing.
            switch (action) {
                case 1:
                    momentState.span.openRole(roleId);
                    break;
                case 2:
                    actions.onCommentClick(feedItem.f_feedId, comment);
                    break;
                case 3:
                    momentState.span.expandComments(feedItem);
                    break;
            }
        }
    }
}
