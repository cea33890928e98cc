package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a user's home page settings.
 */
public class HomePageInfoScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public HomePageInfoScene(String userId) {
        params.put("userId", userId);
    }

    @Override
    protected String getUrl() {
        return "/user/homepageinfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
