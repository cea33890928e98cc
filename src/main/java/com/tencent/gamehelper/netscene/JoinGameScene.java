/*
 * Builds a /game/joingame request carrying a game id, a group id and a role id in the params map
 * that getParams returns. onResponse ignores the response and returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JoinGameScene extends BaseNetScene {
    @Override
    protected String getUrl() {
        return "/game/joingame";
    }

    private Map<String, Object> params = new HashMap<>();

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    public JoinGameScene(int gameId, long groupId, long roleId) {
        params.put("gameId", gameId);
        params.put("groupId", groupId);
        params.put("roleId", roleId);
    }


    @Override
    protected int onResponse(int errorCode, int errorType, String errorMsg, JSONObject response) {
        return 0;
    }
}
