/*
 * Requests the full role list for the given user, sent under the friendUserId key. onResult
 * ignores the reply and the error values and always returns 0, so nothing is stored or shown here.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AllRoleListScene extends BaseNetScene
{
    private Map<String, Object> params = new HashMap<String, Object>();
    
    public AllRoleListScene(String userId)
    {
        params.put("friendUserId", userId);
    }
    
    @Override
    protected String getUrl()
    {
        return "/game/allrolelist";
    }

    @Override
    protected Map<String, Object> getParams()
    {
        return params;
    }

    @Override
    protected int onResult(int errType, int errCode, String errMsg, JSONObject data)
    {
        return 0;
    }
}
