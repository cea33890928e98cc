/*
 * Sends a game id and version code to the package endpoint; the reply is ignored.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetPkgScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public GetPkgScene(int gameId, int versionCode){
        params.put("gameId", gameId);
        params.put("versionCode", versionCode);
    }

    @Override
    protected String getUrl() {
        return "/game/getpkg";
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
