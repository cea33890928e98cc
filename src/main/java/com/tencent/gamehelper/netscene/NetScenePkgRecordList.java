package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads one page of the red packets a role received (type 1) or sent (type 2): data {list: [{moneyId, name, currency, time, message}], lastIndex}.
 */
public class NetScenePkgRecordList extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public NetScenePkgRecordList(long roleId, int gameId, int type, int lastIndex) {
        params.put("roleId", roleId);
        params.put("gameId", gameId);
        params.put("type", type);
        params.put("lastIndex", lastIndex);
    }

    @Override
    protected String getUrl() {
        return "/game/pkgrecordlist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
