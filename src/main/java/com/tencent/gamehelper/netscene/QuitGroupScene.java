/*
 * Builds the quit request from the role id and group id plus the signed-in account's userId and
 * token, read from AccountMgr once at construction. No answer handling is overridden.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * Leaves a self-built group; its owner dissolves it.
 */
public class QuitGroupScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public QuitGroupScene(long roleId, long groupId) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("roleId", roleId);
        params.put("groupId", groupId);
    }

    @Override
    protected String getUrl() {
        return "/game/quitgroup";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
