/*
 * List row for one comment that stacks a title view, a content view and a reply view found among
 * its children, and passes the same Comment and host to all three. setHost must run before bind,
 * since it looks up the children that bind fills. Tapping the row hands the current comment to
 * host.resultListener, with a callback that rebinds the whole row with the returned Comment.
 */
package com.tencent.gamehelper.ui.information.comment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.ui.information.comment.CommentCallback2;
import com.tencent.gamehelper.ui.information.comment.CommentHost;

public class CommentViewItem extends LinearLayout implements View.OnClickListener {

    private CommentTitleView titleView;
    private CommentContentView contentView;
    private CommentReplyView replyView;
    private CommentHost host;
    private Comment comment;

    private CommentCallback2 callback = new CommentCallback2() {
        @Override
        public void onResult(final Comment comment) {
            if (comment != null) {
                CommentViewItem.this.comment = comment;
                bind(comment);
            }
        }
    };

    public CommentViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setHost(CommentHost host) {
        this.host = host;
        titleView = (CommentTitleView) findViewById(R.id.comment_title_view);
        contentView = (CommentContentView) findViewById(R.id.comment_content_view);
        replyView = (CommentReplyView) findViewById(R.id.comment_reply_view);

        titleView.setHost(host);
        contentView.setHost(host);
        replyView.setHost(host);

        setOnClickListener(this);


    }

    public void bind(Comment comment) {
        titleView.bind(comment);
        contentView.bind(comment);
        replyView.bind(comment);
        // comment is stored after the children are bound; onClick reads it, so a tap before any
        // bind hands a null comment to the result listener.
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        if (host.actionListener != null) {
            host.resultListener.onResult(comment, callback);
        }
    }
}
