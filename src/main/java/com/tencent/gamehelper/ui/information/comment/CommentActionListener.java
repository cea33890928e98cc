/*
 * Callbacks a comment list uses to pass user actions on a Comment to its host; like, delete and
 * reply also take a CommentCallback2 for the result.
 */
package com.tencent.gamehelper.ui.information.comment;

import com.tencent.gamehelper.model.Comment;

public interface CommentActionListener {

    void openReplies(Comment parent);

    void like(Comment comment, CommentCallback2 callback);

    void showUserProfile(Comment comment);

    void delete(Comment comment, CommentCallback2 callback);

    void openById(long roleId);

    /**
     * 回复评论 callback 回显最新的子节点
     */
    void reply(Comment comment, CommentCallback2 callback);

}
