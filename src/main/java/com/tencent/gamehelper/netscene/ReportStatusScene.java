/*
 * Reports the app's desktop status value for a user by posting userId and desktop. The reply is
 * ignored, and onResult always returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportStatusScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public ReportStatusScene(String userId, int desktop) {
        params.put("userId", userId);
        params.put("desktop", desktop);
    }

    @Override
    protected String getUrl() {
        return "/app/reportstatus";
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
