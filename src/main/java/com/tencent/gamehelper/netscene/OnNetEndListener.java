/*
 * Callback that receives a scene's final error codes, message, parsed response and the caller's
 * tag.
 */
package com.tencent.gamehelper.netscene;

import org.json.JSONObject;

public interface OnNetEndListener {
    public void onNetEnd(int errCode, int errSubCode, String message, JSONObject resp, Object tag);
}
