package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Moves a role's red packet currency into the game (confirm 1 after the note the server asked for with -30116).
 */
public class PkgExchangeScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public PkgExchangeScene(int gameId, long roleId, int confirm) {
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("confirm", confirm);
    }

    @Override
    protected String getUrl() {
        return "/game/pkgexchange";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
