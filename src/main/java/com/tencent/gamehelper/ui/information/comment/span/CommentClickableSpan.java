/*
 * Clickable text span for the comment list whose int type picks both its color and its click
 * action. Type 1 calls host.actionListener.openById with the stored id. Type 2 calls
 * host.resultListener.onResult and type 3 calls host.actionListener.reply, both passing the
 * Comment and the optional callback. The pressed flag switches the background between a pressed
 * color and transparent.
 */
package com.tencent.gamehelper.ui.information.comment.span;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextPaint;
import android.view.View;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.ui.information.comment.CommentCallback2;
import com.tencent.gamehelper.ui.information.comment.CommentHost;
import com.tencent.gamehelper.ui.moment.common.ClickableTextSpan;

public class CommentClickableSpan extends ClickableTextSpan {

    /**
     * Holds the id given to the long constructor; type 1 passes it to openById.
     */
    private long commentId;

    private boolean pressed;
    private int type;
    private Context context;
    private CommentHost host;
    private Comment comment;
    private CommentCallback2 callback;

    /**
     * Leaves comment and callback null, so it suits type 1, which reads only the id.
     */
    public CommentClickableSpan(Context context, long commentId, CommentHost host, int type) {
        this.type = type;
        this.commentId = commentId;
        this.context = context;
        this.host = host;
    }

    public CommentClickableSpan(Context context, Comment comment, CommentHost host, int type) {
        this.comment = comment;
        this.type = type;
        this.context = context;
        this.host = host;
    }

    public void setCallback(CommentCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void onLongClick(View widget, int what) {

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        Resources res = this.context.getResources();
        // Types 1 and 3 draw blue; type 2 and any other value draw the dark default color.
        switch (type) {
            case 1:
            case 3:
                ds.setColor(res.getColor(R.color.feed_text_blue));
                break;
            default:
                ds.setColor(res.getColor(R.color.c_0e0e0e));
        }

        ds.setUnderlineText(false);
        if (this.pressed) {
            ds.bgColor = res.getColor(R.color.info_item_pressed);
        } else {
            ds.bgColor = res.getColor(R.color.transparent);
        }
    }

    @Override
    public void onClick(View widget) {

        switch (type) {
            case 1:
                host.actionListener.openById(commentId);
                break;
            case 2:
                host.resultListener.onResult(comment,callback);
                break;
            case 3:
                host.actionListener.reply(comment, callback);
                break;

            default:
        }
    }
}
