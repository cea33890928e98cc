package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Tells the server the user is active; MainApplication sends it with type 1 each time the app
 * comes back to the foreground.
 */
public class UserActiveScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();

    public UserActiveScene(String userId, int type) {
        params.put("userId", userId);
        params.put("type", type);
    }

    @Override
    protected String getUrl() {
        return "/user/active";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResponse(int errcode, int errmsg, String message, JSONObject result) {
        return 0;
    }
}
