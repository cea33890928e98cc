package com.tencent.gamehelper.ui.information.comment;

import com.tencent.gamehelper.model.Comment;

/**
 * Hands back a comment after an action on it, so the view that asked can show it again.
 */
public interface CommentCallback2 {
    void onResult(Comment comment);
}
