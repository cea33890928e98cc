/*
 * Requests the live charge configuration for the current user in one game, and onResult ignores
 * the response.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.utils.AccountUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiveChargeConfigScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();

    public LiveChargeConfigScene(int gameId) {
        params.put("userId", "" + AccountUtil.getUserId());
        // Unlike the user id, and unlike the balance and gift scenes, gameId goes in as an
        // Integer, not a string.
        params.put("gameId", gameId);
    }

    @Override
    protected String getPath() {
        return "/live/chargeconfig";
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
