/*
 * Requests the live balance for the current user in one game. Both user id and game id are sent as
 * strings, and onResult ignores the response.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.utils.AccountUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiveBalanceScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();

    public LiveBalanceScene(int gameId) {
        // The user id is read once, at construction.
        params.put("userId", "" + AccountUtil.getUserId());
        params.put("gameId", "" + gameId);
    }

    @Override
    protected String getPath() {
        return "/live/balance";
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
