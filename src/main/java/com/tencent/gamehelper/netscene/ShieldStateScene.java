package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the shield, notify and mute settings toward one friend or group, the ones
 * SetMessageSettingScene changes: data {shield, notify, mute}.
 */
public class ShieldStateScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public ShieldStateScene(int gameId, long roleId, long targetId, String type) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("type", type);
        // The key that carries the target follows the type, as in SetMessageSettingScene.
        if ("friend".equals(type)) {
            params.put("friendRoleId", targetId);
        } else if ("group".equals(type)) {
            params.put("groupId", targetId);
        }
    }

    @Override
    protected String getUrl() {
        return "/game/getmessage";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
