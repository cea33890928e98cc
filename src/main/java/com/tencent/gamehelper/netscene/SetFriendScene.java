/*
 * Posts a friend's shield and mute settings to the set-friend path. The reply is ignored, and
 * onResult always returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetFriendScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public SetFriendScene(String roleId, int shield, int mute) {
        // The constructor's roleId argument is sent under the key friendUserId, so callers must
        // pass the value the server expects for that key.
        params.put("friendUserId", roleId);
        params.put("shield", shield);
        params.put("mute", mute);
    }

    @Override
    protected String getUrl() {
        return "/user/setfriend";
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
