/*
 * Asks the server to release a seat identified by game, group, role and seat ids. onResult ignores
 * the response.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LeaveSeatScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();

    public LeaveSeatScene(int gameId, long groupId, long roleId, long seatId) {
        // All four ids are sent as numbers, not strings.
        params.put("gameId", gameId);
        params.put("groupId", groupId);
        params.put("roleId", roleId);
        params.put("seatId", seatId);
    }

    @Override
    protected String getPath() {
        return "/game/leaveseat";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errCode, int errSubCode, String message, JSONObject resp) {
        return 0;
    }
}
