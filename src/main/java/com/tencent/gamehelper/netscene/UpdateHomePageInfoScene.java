/*
 * Packs a user id and a content string for the home page info path; it differs from the extra
 * variant only in that path.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves the signed-in user's home page settings.
 */
public class UpdateHomePageInfoScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public UpdateHomePageInfoScene(String userId, String content) {
        params.put("userId", userId);
        // content goes out as given, with no checking in this class.
        params.put("content", content);
    }

    @Override
    protected String getUrl() {
        return "/user/updatehomepageinfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
