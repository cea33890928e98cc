/*
 * Shows a comment's sub-replies as one clickable text block, or hides itself when there are none.
 * bind rebuilds the text with CommentTextBuilder, whose spans come from this view's SpanFactory.
 * Each comment span and look-more span carries a callback that rebinds the view with the Comment
 * it returns. setHost should come before bind so the spans capture a non-null host.
 */
package com.tencent.gamehelper.ui.information.comment.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.ui.information.comment.CommentCallback2;
import com.tencent.gamehelper.ui.information.comment.CommentHost;
import com.tencent.gamehelper.ui.information.comment.span.CommentClickableSpan;
import com.tencent.gamehelper.ui.information.comment.span.CommentTextBuilder;
import com.tencent.gamehelper.ui.information.comment.span.SpanFactory;
import com.tencent.gamehelper.ui.moment.common.ClickableTextSpan;
import com.tencent.gamehelper.ui.moment.common.SpanMovementMethod;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.utils.ViewInjector;

public class CommentReplyView extends CommentBaseView<Comment> {

    /**
     * The factory reads the host, comment and callback fields when each span is made, so spans
     * built during bind capture the state current at that bind.
     */
    private SpanFactory spanFactory = new SpanFactory() {
        @Override
        public ClickableTextSpan lookMoreSpan() {
            // Uses the outer field comment, the parent, with type 3, so tapping look-more calls
            // host.actionListener.reply for the parent.
            CommentClickableSpan lookMoreSpan = new CommentClickableSpan(context, comment, host, 3);
            lookMoreSpan.setCallback(callback);
            return lookMoreSpan;
        }

        @Override
        public ClickableTextSpan roleSpan(long roleId) {
            return new CommentClickableSpan(context, roleId, host, 1);
        }

        @Override
        public ClickableTextSpan commentSpan(Comment comment) {
            // Here comment is the parameter, the single reply, so each body span opens that reply
            // through the result listener as type 2.
            CommentClickableSpan lookMoreSpan = new CommentClickableSpan(context, comment, host, 2);
            lookMoreSpan.setCallback(callback);
            return lookMoreSpan;
        }
    };
    private CommentTextBuilder textBuilder;

    @ViewId(id = R.id.comment_reply)
    private TextView replyText;
    private Context context;
    private CommentHost host;
    private Comment comment;

    // 回显子节点
    private CommentCallback2 callback = new CommentCallback2() {
        @Override
        public void onResult(final Comment comment) {
            if (comment != null) {
                CommentReplyView.this.comment = comment;
                bind(comment);
            }
        }
    };

    public CommentReplyView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CommentReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.comment_reply_view, this, true);
        ViewInjector.inject(this).bind();

        // Built after the field initializers have run, so the builder receives the non-null
        // spanFactory.
        textBuilder = new CommentTextBuilder(context, spanFactory);
    }

    @Override
    void setHost(CommentHost host) {
        this.host = host;
    }

    public void bind(Comment comment) {

        this.comment = comment;
        boolean bind = false;
        if (comment != null) {
            comment.subCommentList = Comment.getSubCommentList(comment);
            if (comment.subCommentList != null && comment.subCommentList.size() > 0) {
                // The look-more link shows when the total exceeds what is shown or f_moreReply is
                // 1; for example a total of 12 with showReplyNum 5 adds it.
                boolean needExtend = comment.f_totalReplyNum > comment.showReplyNum || comment.f_moreReply == 1;
                SpannableStringBuilder sb = textBuilder.buildText(comment.subCommentList, needExtend);
                replyText.setText(sb);
                replyText.setMovementMethod(new SpanMovementMethod());
                setVisibility(VISIBLE);
                bind = true;
            }
        }
        if (!bind) {
            replyText.setText("");
            setVisibility(GONE);
        }
    }
}
