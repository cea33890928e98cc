package com.tencent.gamehelper.ui.information.comment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.gamehelper.ui.information.comment.CommentHost;

/**
 * Base of the parts of a comment row; each part inflates its own layout and binds one T.
 */
public abstract class CommentBaseView<T> extends LinearLayout {

    public CommentBaseView(Context context) {
        super(context);
    }

    public CommentBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    abstract void setHost(CommentHost host);
}
