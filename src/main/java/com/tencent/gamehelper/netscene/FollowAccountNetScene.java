package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows (1) or unfollows (0) an official account; the answer's "data" is true when it took.
 */
public class FollowAccountNetScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public FollowAccountNetScene(String userId, long accountId, int follow) {
        params.put("userId", userId);
        params.put("accountId", accountId);
        params.put("follow", follow);
    }

    @Override
    protected String getUrl() {
        return "/user/followoffacc";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
