package com.tencent.gamehelper.ui.chat;

import android.content.Context;

import org.json.JSONObject;

/**
 * A picture message whose picture is a file on this device (its payload's "local").
 */
public class LocalImgLeftItemView extends NetImgLeftItemView {
    public LocalImgLeftItemView(Context context) {
        super(context);
    }

    @Override
    protected String imageUri(JSONObject payload) {
        return "file://" + payload.optString("local");
    }
}
