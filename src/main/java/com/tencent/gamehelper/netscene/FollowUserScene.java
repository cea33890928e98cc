/*
 * Posts a userId and a free content string to the follow path with no token; nothing here reads
 * the answer, so the listener alone handles it.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows or unfollows a user.
 */
public class FollowUserScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public FollowUserScene(String userId, String content) {
        params.put("userId", userId);
        params.put("content", content);
    }

    @Override
    protected String getUrl() {
        return "/user/followuser";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
