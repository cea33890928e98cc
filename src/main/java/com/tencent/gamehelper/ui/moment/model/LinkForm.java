/*
 * Builds a LinkForm from a feed item by reading the title, subTitle, image and link keys of the
 * JSON object in f_content. When f_content is empty or does not parse, every field stays null, and
 * missing keys become empty strings.
 */
package com.tencent.gamehelper.ui.moment.model;

import android.text.TextUtils;

import com.tencent.gamehelper.model.FeedItem;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkForm implements Serializable {
    public String title;
    public String subTitle;
    public String image;
    public String link;

    public static Object getForm(FeedItem item) {
        LinkForm form = new LinkForm();
        JSONObject json;
        if (!TextUtils.isEmpty(item.f_content)) {
            try {
                json = new JSONObject(item.f_content);
                form.title = json.optString("title");
                form.subTitle = json.optString("subTitle");
                form.image = json.optString("image");
                form.link = json.optString("link");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return form;
    }
}
