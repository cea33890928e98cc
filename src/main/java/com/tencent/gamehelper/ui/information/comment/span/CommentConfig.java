/*
 * Fixed limits: five preview entries and at most ten replies.
 */
package com.tencent.gamehelper.ui.information.comment.span;

public class CommentConfig {

    public static int getPreviewCount() {
        return 5;
    }

    public static int getMaxReplyCount() {
        return 10;
    }
}
