/*
 * Posts the game, group, role and type values to the quit-group path. The reply is ignored, and
 * onResult always returns 0, so the caller cannot tell a failed quit from a successful one through
 * this scene.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuitBtGroupScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public QuitBtGroupScene(int gameId, long groupId, long roleId, int type) {
        params.put("gameId", gameId);
        params.put("groupId", groupId);
        params.put("roleId", roleId);
        params.put("type", type);
    }

    @Override
    protected String getUrl() {
        return "/game/quitbtgroup";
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
