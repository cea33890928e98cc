/*
 * Turns a list of reply Comments into one styled text block and places clickable spans from an
 * injected SpanFactory over user names and comment bodies. It can also add a trailing look-more
 * link. buildText joins the replies with shrunken blank-line separators, then appends the link
 * after one more separator. The colon, reply and look-more strings are read once in the
 * constructor, so span offsets are measured on the same text that is appended.
 */
package com.tencent.gamehelper.ui.information.comment.span;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.ui.moment.common.ClickableTextSpan;

import java.util.List;

public class CommentTextBuilder {

    private SpanFactory spanFactory;
    private Context context;
    private final String colonText;
    private final String replyText;
    private final String lookMoreText;
    private final String dropUpText;

    public CommentTextBuilder(Context context, SpanFactory spanFactory) {
        this.spanFactory = spanFactory;
        this.context = context;
        colonText = this.context.getString(R.string.feed_title_colon);
        replyText = this.context.getString(R.string.feed_title_reply);
        lookMoreText = this.context.getString(R.string.look_more);
        dropUpText = this.context.getString(R.string.drop_up_comment);
    }

    /**
     * lookMore decides whether the extra separator and the link go after the replies; an empty
     * list with lookMore true yields only the separator and the link.
     */
    public SpannableStringBuilder buildText(List<Comment> replies, boolean lookMore) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(buildReplies(replies));
        if (lookMore) {
            builder.append(buildLookMore());
        }
        return builder;
    }

    private SpannableStringBuilder buildReplies(List<Comment> replies) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < replies.size(); i++) {
            Comment reply = replies.get(i);
            // A separator is added only once something precedes it, so the first entry starts at
            // offset 0 with no leading blank lines.
            if (builder.length() > 0) {
                builder.append(buildSeparator());
            }
            SpannableStringBuilder replyBuilder = buildComment(reply);
            if (replyBuilder.length() > 0) {
                builder.append(replyBuilder);
            }
        }
        return builder;
    }


    /**
     * Builds one entry in one of two shapes, chosen by f_subReplyCommentId. An empty id gives
     * "name: content". A non-empty id with f_replyUserId above 0 gives "name reply target:
     * content". A non-empty id with f_replyUserId of 0 or less gives empty text.
     */
    public SpannableStringBuilder buildComment(Comment comment) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        boolean isReply = !TextUtils.isEmpty(comment.f_subReplyCommentId);
        if (!isReply) {
            builder.append(comment.f_userName)
                    .append(colonText)
                    .append(comment.f_content);
            // Example: name "Ann" and a colon string of length 1 give a role span over [0, 3) and
            // a comment span from 4 to the end of the content.
            int start = 0;
            int end = start + comment.f_userName.length();
            ClickableTextSpan roleSpan = spanFactory.roleSpan(comment.f_roleId);
            builder.setSpan(roleSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end + colonText.length();
            end = builder.length();
            ClickableTextSpan commentSpan = spanFactory.commentSpan(comment);
            builder.setSpan(commentSpan,start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (comment.f_replyUserId > 0) {
            builder.append(comment.f_userName)
                    .append(replyText)
                    .append(comment.f_replyNickName)
                    .append(colonText)
                    .append(comment.f_content);
            int start = 0;
            int end = start + comment.f_userName.length();
            ClickableTextSpan roleSpan = spanFactory.roleSpan(comment.f_roleId);
            builder.setSpan(roleSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The second role span starts after the reply word and covers the target's nickname,
            // linked to f_replyRoleId rather than the author's role.
            start = end + replyText.length();
            end = start + comment.f_replyNickName.length();
            roleSpan = spanFactory.roleSpan(comment.f_replyRoleId);
            builder.setSpan(roleSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end + colonText.length();
            end = builder.length();
            ClickableTextSpan commentSpan = spanFactory.commentSpan(comment);
            builder.setSpan(commentSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private SpannableStringBuilder buildLookMore() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(buildSeparator());
        // start is taken after the separator, so the span covers only the look-more words and not
        // the blank lines.
        int start = sb.length();
        int end = start + lookMoreText.length();
        sb.append(lookMoreText);
        ClickableTextSpan lookMoreSpan = spanFactory.lookMoreSpan();
        sb.setSpan(lookMoreSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    private SpannableStringBuilder buildSeparator() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String separator = "\n\n";
        int end = separator.length();
        sb.append(separator);
        // 缩小分隔空行的高度
        sb.setSpan(new RelativeSizeSpan(0.22f), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }
}
