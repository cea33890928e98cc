/*
 * Sends the current account's userId and token, read when the scene is built, along with the user
 * to blacklist. No result hook is overridden, so the base chain returns 0 and only the listener
 * sees the answer.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts an app user on the account's blacklist.
 */
public class AddBlacklistScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public AddBlacklistScene(long blackUserId) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("blackUserId", blackUserId);
    }

    @Override
    protected String getUrl() {
        return "/user/addblacklist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
