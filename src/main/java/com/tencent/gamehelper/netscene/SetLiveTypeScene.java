/*
 * Builds a /live/setlivetype request with the user id as given (a String), the group id, and the
 * live type under the key "lliveType". onResponse returns 0 without reading the response.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetLiveTypeScene extends BaseNetScene
{
    private Map<String, Object> params = new HashMap<>();
    @Override
    protected String getUrl() {return "/live/setlivetype";}
    @Override
    protected Map<String, Object> getParams() {return params;}
    
    public SetLiveTypeScene(String userId, long groupId, int liveType)
    {
        params.put("userId", userId);
        params.put("groupId", groupId);
        params.put("lliveType", liveType);
    }
    @Override
    protected int onResponse(int errorCode, int errorType, final String errorMsg, final JSONObject json)
    {
        return 0;
    }
}
