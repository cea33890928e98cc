/*
 * Shows a reply notification: the replier's nickname in a localized prefix followed by the reply
 * text, the title as a summary line, and a thumbnail loaded through ImageLoader.
 */
package com.tencent.gamehelper.ui.information.comment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.information.comment.CommentHost;
import com.tencent.gamehelper.ui.information.comment.CommentMsg;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.utils.ViewInjector;

public class CommentMsgContentView extends CommentBaseView<CommentMsg> {

    @ViewId(id = R.id.reply_content)
    private TextView replyText;

    @ViewId(id = R.id.summary)
    private TextView summaryText;

    @ViewId(id = R.id.thumbnail)
    private ImageView thumbnail;

    private Context context;

    public CommentMsgContentView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CommentMsgContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // The layout is inflated into this view before ViewInjector binds the @ViewId fields, so
        // the fields can find their views.
        LayoutInflater.from(context).inflate(R.layout.message_content_view, this, true);
        ViewInjector.inject(this).bind();
    }

    /**
     * Does nothing here; this view has no click handling and needs no host.
     */
    @Override
    public void setHost(CommentHost host) {
    }

    public void bind(CommentMsg comment) {
        // The comment_reply string resource formats f_nickname, and f_content is then appended to
        // the same TextView so both share one text.
        replyText.setText(context.getString(R.string.comment_reply, comment.f_nickname));
        replyText.append(comment.f_content);
        summaryText.setText(comment.f_title);
        ImageLoader.getInstance().displayImage(comment.f_thumbnail, thumbnail);
    }
}
