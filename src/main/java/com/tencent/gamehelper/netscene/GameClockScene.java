/*
 * Requests the game clock for the given user id, sent as the single userId parameter. onResult
 * ignores the reply and always returns 0, so nothing is cached or shown.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameClockScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public GameClockScene(long userId){
        params.put("userId", userId);
    }

    @Override
    protected String getUrl()
    {
        return "/game/getgameclock";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errCode, String errMsg, JSONObject data) {
        return 0;
    }
}
