/*
 * Sends a group notice update with the account's userId and token and the game, role, group and
 * notice text. The parameters are fixed at construction, and getParams returns the map as is.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets a group's notice (the group's managers only).
 */
public class NetSceneSetNotice extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public NetSceneSetNotice(int gameId, long roleId, long groupId, String notice) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("groupId", groupId);
        params.put("notice", notice);
    }

    @Override
    protected String getUrl() {
        return "/game/setgroupnotice";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
