/*
 * Builds the red packet config query with the signed-in account's userId and token beside the
 * role, game, type and receiver, all placed in the map getParams returns. No response handling is
 * overridden here.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the red packet choices for sending one to a role (type 1) or a group (type 2).
 */
public class NetSceneSendPkgMoney extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public NetSceneSendPkgMoney(long roleId, int gameId, int type, long receiverId) {
        // The account info is used unchecked, so one must exist when the scene is built.
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("roleId", roleId);
        params.put("gameId", gameId);
        params.put("type", type);
        params.put("receiverId", receiverId);
    }

    @Override
    protected String getUrl() {
        return "/game/pkgmoneyconfig";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
