/*
 * Shows a comment's date and text, and offers a delete button only on the viewer's own comments.
 * setHost has to run before bind, because bind reads host.userId to decide whether the button
 * shows. The delete click forwards the bound comment to host.actionListener.
 */
package com.tencent.gamehelper.ui.information.comment.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.ui.information.comment.CommentHost;
import com.tencent.gamehelper.utils.AlarmUtil;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.utils.ViewInjector;

import java.text.SimpleDateFormat;

public class CommentContentView extends CommentBaseView<Comment> implements View.OnClickListener {

    @ViewId(id = R.id.comment_time)
    private TextView timeText;

    @ViewId(id = R.id.comment_content)
    private TextView contentText;

    @ViewId(id = R.id.comment_delete)
    private TextView deleteText;

    private CommentHost host;

    private Context context;

    private Comment comment;

    public CommentContentView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CommentContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.comment_content_view, this, true);
        ViewInjector.inject(this).bind();
    }

    @Override
    void setHost(CommentHost host) {
        this.host = host;
    }

    public void bind(Comment comment) {
        this.comment = comment;

        // f_commentTime is formatted through AlarmUtil with a day-only yyyy-MM-dd pattern.
        String str = AlarmUtil.formatTime(comment.f_commentTime, new SimpleDateFormat("yyyy-MM-dd"));
        timeText.setText(str);

        contentText.setText(comment.f_content);

        // host.userId is turned into a string and compared with TextUtils.equals, which returns
        // false instead of throwing when f_userId is null. The listener is cleared in the else
        // branch, so rebinding to another user's comment removes the earlier handler.
        if (TextUtils.equals(comment.f_userId, "" + host.userId)) {
            deleteText.setVisibility(VISIBLE);
            deleteText.setOnClickListener(this);
        } else {
            deleteText.setVisibility(GONE);
            deleteText.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_delete:
                if (host.actionListener != null) {
                    // No callback is passed, so this view gets no result back from the delete.
                    host.actionListener.delete(comment, null);
                }
                break;
            default:
        }
    }
}
