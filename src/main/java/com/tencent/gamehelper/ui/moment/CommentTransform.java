/*
 * Maps a tapped comment, or null, to the comment to send; null cancels.
 */
package com.tencent.gamehelper.ui.moment;

import com.tencent.gamehelper.ui.moment.model.CommentData;

public interface CommentTransform {
    CommentData transform(CommentData originComment);
}
