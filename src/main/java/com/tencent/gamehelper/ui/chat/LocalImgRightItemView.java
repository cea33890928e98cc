package com.tencent.gamehelper.ui.chat;

import android.content.Context;

import org.json.JSONObject;

/**
 * A picture the user is sending, shown from the file on this device, with its send state.
 */
public class LocalImgRightItemView extends NetImgRightItemView {
    public LocalImgRightItemView(Context context) {
        super(context);
    }

    @Override
    protected String imageUri(JSONObject payload) {
        return "file://" + payload.optString("local");
    }
}
