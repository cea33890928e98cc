/*
 * Asks the server for the roles a user has in one game area and server, sending the current
 * account's credentials with the query; the reply is not read.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetAreaRolesScene extends BaseNetScene{

    private Map<String, Object> params = new HashMap<String, Object>();

    public GetAreaRolesScene(int gameId, String uin, int areaId, int parteId){
        // Unlike CheckLoginScene there is no null check, so constructing this scene with no
        // platform account info throws a NullPointerException.
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", accountInfo.userId);
        params.put("token", accountInfo.token);
        params.put("gameId", gameId);
        params.put("uin", uin);
        params.put("areaId", areaId);
        // The parteId argument is sent under the key serverId.
        params.put("serverId", parteId);
    }

    @Override
    protected String getUrl() {
        return "/game/arearoles";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResponse(int errcode, int errmsg, String message, JSONObject result) {
        return 0;
    }


}
