package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reports the account's session to the server; LoginCache sends it with type 0 when the app goes
 * to the background.
 */
public class NetSceneAccountReport extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();

    public NetSceneAccountReport(String userId, int type) {
        params.put("userId", userId);
        params.put("type", type);
    }

    @Override
    protected String getUrl() {
        return "/user/accountreport";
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
