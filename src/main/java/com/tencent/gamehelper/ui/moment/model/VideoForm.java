/*
 * Builds a VideoForm from a feed item. It parses the emoji text from f_text and f_links, then
 * reads only the first element of the JSON array in f_content. That element supplies the size, the
 * thumbnail and the fields of a VideoPlayInfo. playInfo is created up front, so callers always get
 * a non-null object even when f_content is empty or invalid.
 */
package com.tencent.gamehelper.ui.moment.model;

import android.text.TextUtils;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.chat.emoji.EmojiUtil;
import com.tencent.gamehelper.utils.DisplayUtil;
import com.tencent.gamehelper.video.VideoPlayInfo;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoForm implements Serializable {
    public CharSequence text;

    public int orientation;
    public int width;
    public int height;
    public VideoPlayInfo playInfo;
    public String thumbnail;

    public static Object getForm(FeedItem item) {
        VideoForm form = new VideoForm();
        form.playInfo = new VideoPlayInfo();

        // Text is built when f_text is non-empty or f_links holds something other than "[]".
        // Otherwise text stays null.
        if (!TextUtils.isEmpty(item.f_text) || (!TextUtils.isEmpty(item.f_links) && !item.f_links.equals("[]"))) {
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
                // Elements after the first are ignored. A first element that is not an object
                // leaves every video field at its default.
                JSONObject j = array.optJSONObject(0);
                if(j != null) {
                    form.orientation = j.optInt("orientation");
                    form.width = j.optInt("width");
                    form.height = j.optInt("height");
                    form.thumbnail = j.optString("thumb");
                    form.playInfo.vid = j.optString("vid");
                    // The orientation is turned into degrees, for example 1 becomes 90 and 3
                    // becomes 270.
                    form.playInfo.rotation = orientationToRotation(form.orientation);
                    // Only the exact value 1 sets the flag. A missing key or any other number
                    // gives false.
                    form.playInfo.isUpdate = j.optInt("sIsUpdate") == 1;
                    // Stored as an int rather than a boolean, normalised to exactly 1 or 0.
                    form.playInfo.isUrl = j.optInt("sIsUrl") == 1 ? 1 : 0;
                    form.playInfo.playUrl = j.optString("playUrl");
                }
            }
        }

        return form;
    }

    /**
     * Each orientation step is one quarter turn, so the result is the orientation times 90 with no
     * wrap at 360.
     */
    private static int orientationToRotation(int orientation) {
        return orientation * 90;
    }

}
