package com.tencent.gamehelper.ui.information.comment;

/**
 * What the comment views and spans share with the screen that lists them: who is viewing and
 * where their actions go.
 */
public class CommentHost {
    public CommentActionListener actionListener;
    public CommentResultListener resultListener;
    /** The viewer's user id; their own comments get a delete link. */
    public long userId;
}
