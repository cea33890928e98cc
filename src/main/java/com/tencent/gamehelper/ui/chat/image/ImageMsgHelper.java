package com.tencent.gamehelper.ui.chat.image;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payload of a picture message while it is on this device: its file ("local", which the send
 * request leaves out) and its size once scaled to fit the chat.
 */
public class ImageMsgHelper {
    public static JSONObject buildImageInfo(String path, int width, int height, float scale) {
        try {
            JSONObject info = new JSONObject();
            info.put("local", path);
            info.put("width", Math.round(width * scale));
            info.put("height", Math.round(height * scale));
            return info;
        } catch (JSONException e) {
            return null;
        }
    }
}
