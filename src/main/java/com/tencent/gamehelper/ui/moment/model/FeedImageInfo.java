/*
 * Turns a feed item into image display data: an emoji-parsed text span, and from the JSON array in
 * f_content a thumbnail URL and an original URL for each entry, plus the first entry's size. The
 * static parse method returns the result typed as Object; a JSON error is only printed and leaves
 * the lists empty and the size zero.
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

public class FeedImageInfo {
    public CharSequence textSpan;
    public List<String> thumbs = new ArrayList<String>();
    public List<String> originals = new ArrayList<String>();

    public int width;
    public int height;

    public static Object parse(FeedItem feedItem) {
        FeedImageInfo info = new FeedImageInfo();

        // Since && binds before ||, the span is built for non-empty text, or for non-empty links
        // other than "[]".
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
                    // originals is filled in step with thumbs, so index i of both lists belongs to
                    // the same entry, with an empty string where a key is missing.
                    info.originals.add(image.optString("original"));
                    if (index == 0) {
                        // The size comes only from entry 0; a missing key reads as 0.
                        info.width = image.optInt("width");
                        info.height = image.optInt("height");
                    }
                }
            }
        }

        return info;
    }
}
