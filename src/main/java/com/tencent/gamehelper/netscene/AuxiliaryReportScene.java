package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server whether the user lets others see his battle record through the in-game
 * player info window ("对局先知"): opt 0 turns it on, 1 off.
 */
public class AuxiliaryReportScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public AuxiliaryReportScene(int gameId, String userId, int opt) {
        params.put("gameId", gameId);
        params.put("userId", userId);
        params.put("opt", opt);
    }

    @Override
    protected String getPath() {
        return "/game/auxiliaryreport";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
