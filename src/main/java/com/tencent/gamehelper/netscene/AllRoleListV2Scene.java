/*
 * Has the same request shape as the other role-list scene, a single friendUserId parameter, but
 * targets the v2 endpoint. onResult does nothing on success or failure and always returns 0, so
 * nothing in this class stores or uses the reply.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AllRoleListV2Scene extends BaseNetScene
{
    private Map<String, Object> params = new HashMap<String, Object>();
    
    public AllRoleListV2Scene(String userId)
    {
        params.put("friendUserId", userId);
    }
    
    @Override
    protected String getUrl()
    {
        return "/game/allrolelistv2";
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
