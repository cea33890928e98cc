/*
 * Turns a feed item into display data: an emoji-parsed text span from its text and links, plus the
 * thumbnail URLs, the first image's size and the raw string from its JSON image array. The static
 * parse method returns the result typed as Object, and any field a branch skips keeps its default:
 * a null span, an empty list or a zero size.
 */
package com.tencent.gamehelper.ui.moment.model;

import android.text.TextUtils;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.utils.ImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedContentInfo {
    public CharSequence textSpan;
    public List<String> thumbs = new ArrayList<String>();
    public String contentJson;

    public int width;
    public int height;

    public static Object parse (FeedItem feedItem) {
        FeedContentInfo info = new FeedContentInfo();

        // Because && binds tighter than ||, the span is built when f_text is non-empty, or when
        // f_links is non-empty and not "[]"; the same 23dp size, converted to pixels, is passed
        // for both size arguments.
        if (!TextUtils.isEmpty(feedItem.f_text) || !TextUtils.isEmpty(feedItem.f_links) && (!feedItem.f_links.equals("[]"))) {
            int textSize = ImageOptions.dpToPx(AppInitializer.getInstance().getContext(), 23);
            info.textSpan = EmojiParser.parse(feedItem.f_text, feedItem.f_links, textSize, textSize);
        }
        if (!TextUtils.isEmpty(feedItem.f_content)) {
            JSONArray array = null;
            try {
                array = new JSONArray(feedItem.f_content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (array != null && array.length() > 0) {
                info.width = 100;
                info.height = 100;
                int max = array.length();
                for (int index = 0; index < max; index++) {
                    JSONObject image = array.optJSONObject(index);
                    info.thumbs.add(image.optString("thumb"));
                    if (index == 0) {
                        // Only the first entry sets the size, and a missing width or height reads
                        // as 0.
                        info.width = image.optInt("width");
                        info.height = image.optInt("height");
                    }
                }
            }
            // The raw string is kept even when it did not parse as an array, in which case thumbs
            // stays empty.
            info.contentJson = feedItem.f_content;
        }

        return info;
    }
}
