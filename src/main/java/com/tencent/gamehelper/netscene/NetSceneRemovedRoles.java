/*
 * Posts a gameId to the removed-roles path. The reply is discarded, and onResult always returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetSceneRemovedRoles extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public NetSceneRemovedRoles(int gameId) {
        params.put("gameId", gameId);
    }

    @Override
    protected String getUrl() {
        return "/game/removedroles";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errorCode, String message, JSONObject responseJSON) {
        return 0;
    }

}
