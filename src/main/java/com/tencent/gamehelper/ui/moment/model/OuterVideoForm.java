/*
 * Builds an OuterVideoForm from a feed item. It parses f_text with f_links into emoji-decorated
 * text, and takes one thumbnail per element of the JSON array in f_content. The size comes from
 * the first element, and the raw f_content string is kept as playInfo.
 */
package com.tencent.gamehelper.ui.moment.model;

import android.text.TextUtils;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.chat.emoji.EmojiUtil;
import com.tencent.gamehelper.utils.DisplayUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OuterVideoForm implements Serializable {
    public CharSequence text;

    public int width;
    public int height;
    public String playInfo;
    public List<String> thumbnail = new ArrayList<>();

    public static Object getForm(FeedItem item) {
        OuterVideoForm form = new OuterVideoForm();

        // Text is built when f_text is non-empty or f_links holds something other than an empty
        // array "[]". Otherwise text stays null.
        if (!TextUtils.isEmpty(item.f_text) || (!TextUtils.isEmpty(item.f_links) && !item.f_links.equals("[]"))) {
            // Emojis are rendered at 23dp square, converted to pixels for the current display.
            int px = DisplayUtil.dp2px(AppInitializer.getInstance().getContext(), 23);
            form.text = EmojiUtil.parseEmojiText(item.f_text, item.f_links, px, px);
        }

        JSONArray array = null;
        if (!TextUtils.isEmpty(item.f_content)) {
            try {
                array = new JSONArray(item.f_content);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (array != null && array.length() > 0) {
                // Starts at 100 by 100, but the first element overwrites both, so a first entry
                // without width or height yields 0 rather than 100.
                form.width = 100;
                form.height = 100;
                for (int i = 0, n = array.length(); i < n; i++) {
                    JSONObject j = array.optJSONObject(i);
                    form.thumbnail.add(j.optString("thumb"));
                    if (i == 0) {
                        form.width = j.optInt("width");
                        form.height = j.optInt("height");
                    }
                }
            }
            // Kept even when the array failed to parse, so playInfo can hold text that is not
            // valid JSON.
            form.playInfo = item.f_content;
        }

        return form;
    }
}
