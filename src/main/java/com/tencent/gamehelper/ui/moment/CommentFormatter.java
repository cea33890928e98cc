/*
 * Builds the spannable text under a feed item. It makes a like line that starts with a like icon
 * followed by clickable names, and a comment block where each author, reply target and body
 * carries a span from the SpanFactory. Comments are joined by a shrunken blank-line separator, and
 * an optional more link can close the block. Resource strings and the icon span are loaded once in
 * the constructor and reused by every build.
 */
package com.tencent.gamehelper.ui.moment;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.ui.moment.common.SpanFactory;
import com.tencent.gamehelper.ui.moment.model.CommentData;
import com.tencent.gamehelper.ui.moment.model.RoleInfo;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.view.FeedIconSpan;

import java.util.List;

public class CommentFormatter {
    private final ImageSpan likeIconSpan;
    private final String colonText;
    private final String replyText;
    private final String moreText;

    private Context context;
    /**
     * Supplies the clickable spans for user names, comment bodies and more links.
     */
    private SpanFactory commentListener;

    public CommentFormatter(Context context, SpanFactory commentListener) {
        this.commentListener = commentListener;
        this.context = context;
        likeIconSpan = new FeedIconSpan(this.context, R.drawable.feed_icon_like,
                ImageSpan.ALIGN_BOTTOM, ImageOptions.dpToPx(this.context, 3));
        colonText = this.context.getString(R.string.feed_title_colon);
        replyText = this.context.getString(R.string.feed_title_reply);
        moreText = this.context.getString(R.string.feed_title_more);
    }

    public SpannableStringBuilder buildLikeText(List<RoleInfo> roleInfos, String likeCount) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The icon span covers the single space at index 0.
        builder.append(" ");
        builder.setSpan(likeIconSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        for (int j = 0; j < roleInfos.size(); j++) {
            RoleInfo info = roleInfos.get(j);
            // Names are joined by "、", and each carries a user span over exactly its own
            // characters.
            if (j > 0) {
                builder.append("、");
            }
            String name = info.name;
            int start = builder.length();
            int end = start + name.length();
            builder.append(name);
            builder.setSpan(commentListener.createUserSpan(info.userId), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Defaults to one more than the names shown, so a likeCount that isNumeric rejects still
        // adds the total text. Example: with 3 names, "10" shows the total, "3" does not, and a
        // rejected value gives 4 > 3, so it shows.
        long countLike = roleInfos.size() + 1;
        if (JsonUtils.isNumeric(likeCount)) {
            countLike = JsonUtils.parseLong(likeCount);
        }

        if (countLike > roleInfos.size()) { // 点赞数多于已显示的名字时显示总数
            // The total shown is the raw likeCount string formatted into feed_like_count, and the
            // whole phrase carries the more span.
            String allText = context.getString(R.string.feed_like_count, likeCount);
            int start = builder.length();
            int end = start + allText.length();
            builder.append(allText);
            builder.setSpan(commentListener.createMoreSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public SpannableStringBuilder buildCommentText(List<CommentData> comments, boolean hasMore) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(buildCommentList(comments));
        if (hasMore) { // 追加“更多”
            builder.append(buildMoreSpan());
        }
        return builder;
    }

    private SpannableStringBuilder buildCommentList(List<CommentData> comments) {
        SpannableStringBuilder comment = new SpannableStringBuilder();
        for (int i = 0; i < comments.size(); i++) {
            CommentData data = comments.get(i);
            // A separator goes in only once something has been written, so none leads the block.
            // Because it is appended before the next comment is built, an empty result still
            // leaves it behind.
            if (comment.length() > 0) {
                comment.append(buildSeparator());
            }
            SpannableStringBuilder result = buildCommentSpan(data);
            if (result.length() > 0) {
                comment.append(result);
            }
        }
        return comment;
    }

    public SpannableStringBuilder buildCommentSpan(CommentData data) {
        SpannableStringBuilder comment = new SpannableStringBuilder();
        // Emoji are scaled to the square feed_emoji_size dimension.
        int emojiSize = (int) context.getResources().getDimension(R.dimen.feed_emoji_size);
        CharSequence cs = EmojiParser.parse(data.text, data.links, emojiSize, emojiSize);
        // replyRoleId picks the layout: 0 gives "name: text", above 0 gives "name reply replyName:
        // text", and below 0 yields an empty builder.
        if (data.replyRoleId == 0) {
            comment.append(data.name).append(colonText).append(cs);
            int start1 = 0;
            int end1 = start1 + data.name.length();
            comment.setSpan(commentListener.createUserSpan(data.userId), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The body span starts past the name and colonText. Example: name "Ann" and a
            // one-character colonText give a user span of [0,3) and a body span from 4 to the end.
            int start2 = end1 + colonText.length();
            int end2 = comment.length();
            comment.setSpan(commentListener.createCommentSpan(data), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (data.replyRoleId > 0) {
            comment.append(data.name).append(replyText)
                    .append(data.replyName).append(colonText).append(cs);
            int start1 = 0;
            int end1 = start1 + data.name.length();
            comment.setSpan(commentListener.createUserSpan(data.userId), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The reply target's span starts after replyText, covers replyName only, and is keyed
            // by replyUserId.
            int start2 = end1 + replyText.length();
            int end2 = start2 + data.replyName.length();
            comment.setSpan(commentListener.createUserSpan(data.replyUserId), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int start3 = end2 + colonText.length();
            int end3 = comment.length();
            comment.setSpan(commentListener.createCommentSpan(data), start3, end3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return comment;
    }

    private SpannableStringBuilder buildMoreSpan() {
        SpannableStringBuilder comment = new SpannableStringBuilder();
        // The more link always follows a separator, even when the comment list is empty.
        comment.append(buildSeparator());
        int start = comment.length();
        int end = start + moreText.length();
        comment.append(moreText);
        comment.setSpan(commentListener.createMoreSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return comment;
    }

    private SpannableStringBuilder buildSeparator() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int length = "\n\n".length();
        builder.append("\n\n");
        // Two newlines shrunk to 22% of the text size leave a small gap instead of two full blank
        // lines.
        builder.setSpan(new RelativeSizeSpan(0.22f), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
