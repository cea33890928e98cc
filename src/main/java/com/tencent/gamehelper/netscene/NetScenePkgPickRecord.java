package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the withdrawals into the game: data {list: [{orderId, roleName, number, time, state (0 done, 1 failed)}]}.
 */
public class NetScenePkgPickRecord extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public NetScenePkgPickRecord(int gameId) {
        params.put("gameId", gameId);
    }

    @Override
    protected String getUrl() {
        return "/game/pkgpickrecord";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
