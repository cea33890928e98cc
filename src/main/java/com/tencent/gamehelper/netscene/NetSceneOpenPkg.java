package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens (claims) a red packet: data {get (0 none left, 1 got, 2 got with the animation, 3 expired), packet, message, moneyId, roleId, name, icon, job, level, desc, areaName, serverName, receiverType}.
 */
public class NetSceneOpenPkg extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public NetSceneOpenPkg(long roleId, int gameId, String moneyId) {
        params.put("roleId", roleId);
        params.put("gameId", gameId);
        params.put("moneyId", moneyId);
    }

    @Override
    protected String getUrl() {
        return "/game/openpkg";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
