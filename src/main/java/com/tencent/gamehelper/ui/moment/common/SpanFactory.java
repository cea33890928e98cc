package com.tencent.gamehelper.ui.moment.common;

import com.tencent.gamehelper.ui.moment.model.CommentData;

/**
 * Makes the clickable spans CommentFormatter puts over names, comment bodies and "more" links.
 */
public interface SpanFactory {
    ClickableTextSpan createMoreSpan();

    ClickableTextSpan createUserSpan(long userId);

    ClickableTextSpan createCommentSpan(CommentData comment);
}
