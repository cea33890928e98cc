/*
 * Requests game server data for one game, sending the platform account's userId and token; the
 * response body is ignored and handling always returns 0.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameServerScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    /**
     * Credentials are read once here, so a later account change does not affect this instance's
     * request.
     */
    public GameServerScene(int gameId) {
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", accountInfo.userId);
        params.put("token", accountInfo.token);
        params.put("gameId", gameId);
    }

    @Override
    protected String getRequestPath() {
        return "/game/server";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int handleResponse(int cmdId, int errorCode, String msg, JSONObject data) {
        return 0;
    }
}
