/*
 * Builds an order query: the signed-in account's userId and token, read from AccountMgr when the
 * scene is constructed, go with the orderId into the map getParams returns.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads an unsent red packet order: data {needSend}.
 */
public class NetSceneRedPackageList extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public NetSceneRedPackageList(String orderId) {
        // The account info is dereferenced unchecked, so a platform account info must exist before
        // construction.
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("orderId", orderId);
    }

    @Override
    protected String getUrl() {
        return "/game/redpackagelist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
