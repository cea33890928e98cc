/*
 * Posts the game, group, role, seat and replacement role to the replace-teammate path. All five
 * values are put into the map in the constructor and handed out unchanged. The reply is ignored.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReplaceTeammateScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public ReplaceTeammateScene(int gameId, long groupId, long roleId, long seatId, long replaceRoleId) {
        params.put("gameId", gameId);
        params.put("groupId", groupId);
        params.put("roleId", roleId);
        params.put("seatId", seatId);
        params.put("replaceRoleId", replaceRoleId);
    }

    @Override
    protected String getUrl() {
        return "/game/replaceteammate";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errorCode, String message, JSONObject responseJSON) {
        // Returning 0 regardless of errType means a failed replacement is not reported through
        // this return value.
        return 0;
    }

}
