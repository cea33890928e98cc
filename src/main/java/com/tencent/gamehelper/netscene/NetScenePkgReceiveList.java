package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads one page of who received a red packet: data {list: [...], lastIndex} (lastIndex 0: no more pages).
 */
public class NetScenePkgReceiveList extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public NetScenePkgReceiveList(long roleId, int gameId, String moneyId, int lastIndex) {
        params.put("roleId", roleId);
        params.put("gameId", gameId);
        params.put("moneyId", moneyId);
        params.put("lastIndex", lastIndex);
    }

    @Override
    protected String getUrl() {
        return "/game/pkgreceivelist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
