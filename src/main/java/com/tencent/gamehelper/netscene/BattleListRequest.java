package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of a role's recent battles, from the lastTime cursor on. A role id of 0 or less asks
 * for the main role of friendUserId. type is the battle type picked (-1 or 0: all).
 */
public class BattleListRequest extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public BattleListRequest(int gameId, long roleId, int lastTime, int apiVersion) {
        this(gameId, roleId, 0, lastTime, -1, apiVersion);
    }

    public BattleListRequest(int gameId, long roleId, long friendUserId, int lastTime, int type, int apiVersion) {
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        if (friendUserId > 0) {
            params.put("friendUserId", friendUserId);
        }
        params.put("lastTime", lastTime);
        params.put("type", type);
        params.put("apiVersion", apiVersion);
    }

    @Override
    protected String getUrl() {
        return "/play/battlelist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
