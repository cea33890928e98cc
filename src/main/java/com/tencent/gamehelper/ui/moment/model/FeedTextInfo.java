/*
 * Wraps a feed item's text and links in a single emoji-parsed span, built by the static parse
 * method and returned typed as Object.
 */
package com.tencent.gamehelper.ui.moment.model;

import android.text.TextUtils;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.utils.ImageOptions;

public class FeedTextInfo {
    public CharSequence textSpan;

    public static Object parse(FeedItem feedItem) {
        FeedTextInfo info = new FeedTextInfo();

        // The span is made for non-empty text, or for links that are non-empty and not "[]";
        // otherwise textSpan stays null.
        if (!TextUtils.isEmpty(feedItem.f_text) || !TextUtils.isEmpty(feedItem.f_links) && (!feedItem.f_links.equals("[]"))) {
            int textSize = ImageOptions.dpToPx(AppInitializer.getInstance().getContext(), 23);
            info.textSpan = EmojiParser.parse(feedItem.f_text, feedItem.f_links, textSize, textSize);
        }
        return info;
    }
}
