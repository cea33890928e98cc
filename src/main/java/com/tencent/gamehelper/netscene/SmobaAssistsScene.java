/*
 * Requests assist data for a user in a given game, passing gameId and userId set at construction.
 * onResult ignores both the reply and the error values and always returns 0, so nothing is stored
 * or shown.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmobaAssistsScene extends BaseNetScene 
{
    private Map<String, Object> params = new HashMap<>();
    
    public SmobaAssistsScene(int gameId, String userId) 
    {
        params.put("gameId", gameId);
        params.put("userId",  userId);
    }
    
    @Override
    protected String getUrl()
    {
        return "/play/getsmobaassists";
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
