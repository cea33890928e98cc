/*
 * Builds the unfollow request from the signed-in account and the id of the user to drop.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * Stops following an app user; the caller fetches the relations again on success.
 */
public class UnfollowScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public UnfollowScene(long followUserId) {
        // The account is read once, at construction, so a scene built before an account switch
        // still sends the earlier account's userId and token.
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("followUserId", followUserId);
    }

    @Override
    protected String getUrl() {
        return "/user/unfollowuser";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
