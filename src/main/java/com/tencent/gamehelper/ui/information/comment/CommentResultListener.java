/*
 * A single callback fired when a comment is tapped, passing the parent and a CommentCallback2.
 */
package com.tencent.gamehelper.ui.information.comment;

import com.tencent.gamehelper.model.Comment;

public interface CommentResultListener {

    /**
     * 点击评论时回调，callback 回显最新的子节点。
     */
    void onResult(Comment parent, CommentCallback2 callback);
}
