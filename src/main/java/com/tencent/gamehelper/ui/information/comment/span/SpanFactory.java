/*
 * Supplies the clickable spans that CommentTextBuilder places over the look-more link, user names
 * and comment bodies.
 */
package com.tencent.gamehelper.ui.information.comment.span;

import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.ui.moment.common.ClickableTextSpan;

public interface SpanFactory {

    ClickableTextSpan lookMoreSpan();

    ClickableTextSpan roleSpan(long roleId);

    ClickableTextSpan commentSpan(Comment  comment);
}
