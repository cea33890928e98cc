/*
 * Sends game, group, role and mode values to the sponsor-game endpoint and ignores the reply,
 * returning 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SponsorGameScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public SponsorGameScene(int gameId, long groupId, long roleId,String mode){
        params.put("gameId", gameId);
        params.put("groupId", groupId);
        params.put("roleId", roleId);
        // The mode string is sent under the key "modeId".
        params.put("modeId", mode);
    }

    @Override
    protected String getPath() {
        return "/game/sponsorgame";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResponse(int errType, int errCode, String errMsg, JSONObject data) {
        return 0;
    }
}
