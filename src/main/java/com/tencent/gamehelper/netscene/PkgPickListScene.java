package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the roles that hold red packet currency: data {list: [{roleId, remain, roleName, ...}], maxExchange}.
 */
public class PkgPickListScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public PkgPickListScene(int gameId) {
        params.put("gameId", gameId);
    }

    @Override
    protected String getUrl() {
        return "/game/pkgpicklist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
