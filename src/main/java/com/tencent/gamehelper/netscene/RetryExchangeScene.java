/*
 * Asks the server to retry an exchange order for a role in a game by posting gameId, roleId and
 * orderId. It is the only scene here whose onResult returns errType rather than 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RetryExchangeScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public RetryExchangeScene(int gameId, long roleId, String orderId) {
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("orderId", orderId);
    }

    @Override
    protected String getUrl() {
        return "/game/retryexchange";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errorCode, String message, JSONObject responseJSON) {
        // Returning errType unchanged lets a nonzero transport or server error type show up in the
        // return value.
        return errType;
    }

}
