/*
 * Packs a user id and a content string into the request sent to the home page extra path.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves the extra part of the signed-in user's home page settings.
 */
public class UpdateHomePageExtraScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public UpdateHomePageExtraScene(String userId, String content) {
        params.put("userId", userId);
        // content is sent exactly as the caller built it; nothing here encodes or checks it.
        params.put("content", content);
    }

    @Override
    protected String getUrl() {
        return "/user/updatehomepageextra";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
