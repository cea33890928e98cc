/*
 * Sends a code and a comm id for validation under the keys code and commid. onResult ignores the
 * reply and the error values and returns 0, so no local state changes.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ValidateWeixinScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public ValidateWeixinScene(String code, String commId){
        params.put("code", code);
        params.put("commid", commId);
    }

    @Override
    protected String getUrl() {
        return "/user/validateweixin";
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
