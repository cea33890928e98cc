/*
 * Requests a role's attainment list for one user and game, starting from fromTime; all four values
 * are fixed at construction and sent as given. onResult neither stores the reply nor reacts to
 * errors, and always returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmobaAttainmentListScene extends BaseNetScene 
{
    private Map<String, Object> params = new HashMap<>();
    
    public SmobaAttainmentListScene(int gameId, String userId, long roleId, long fromTime) 
    {
        params.put("gameId", gameId);
        params.put("userId",  userId);
        params.put("roleId", roleId);
        params.put("fromTime", fromTime);
    }
    
    @Override
    protected String getUrl()
    {
        return "/play/getsmobaattainmentlist";
    }

    @Override
    protected Map<String, Object> getParams()
    {
        return  params;
    }

    @Override
    protected int onResult(int errType, int errCode, String errMsg, JSONObject data)
    {
        return 0;
    }

}
