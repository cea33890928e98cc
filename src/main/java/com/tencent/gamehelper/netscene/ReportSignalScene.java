/*
 * Reports a signal value for a user's role to the server by posting userId, roleId and signal. The
 * reply is ignored, and onResult always returns 0, so the outcome is never seen.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportSignalScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public ReportSignalScene(String userId, long roleId, int signal) {
        params.put("userId", userId);
        params.put("roleId", roleId);
        params.put("signal", signal);
    }

    @Override
    protected String getUrl() {
        return "/game/reportsignal";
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
