/*
 * Builds a ButtonForm from a feed item. The icon, summary and button fields come from the JSON
 * object in f_content, and content is copied from f_text. When f_content is empty or is not a JSON
 * object, all fields stay null.
 */
package com.tencent.gamehelper.ui.moment.model;

import android.text.TextUtils;

import com.tencent.gamehelper.model.FeedItem;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonForm implements Serializable {
    public String icon;
    public String summary;
    public String button;
    public String content;

    public static Object getForm(FeedItem item) {
        ButtonForm form = new ButtonForm();
        if (!TextUtils.isEmpty(item.f_content)) {
            try {
                JSONObject json = new JSONObject(item.f_content);
                // Reached only after f_content has parsed, so f_text is ignored whenever the JSON
                // is invalid.
                form.content = item.f_text;
                form.summary = json.optString("summary");
                form.icon = json.optString("icon");
                form.button = json.optString("button");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return form;
    }
}
