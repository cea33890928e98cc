package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes an app user off the account's blacklist.
 */
public class BlacklistRemoveScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public BlacklistRemoveScene(long blackUserId) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("blackUserId", blackUserId);
    }

    @Override
    protected String getUrl() {
        return "/user/delblacklist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
