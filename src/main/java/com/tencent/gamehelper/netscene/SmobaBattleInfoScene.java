/*
 * Requests the details of one battle. onResult does nothing with the reply and always returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmobaBattleInfoScene  extends BaseNetScene
{
    private Map<String, Object> params = new HashMap<>();

    public SmobaBattleInfoScene(int gameId, String battleId, String openId, int retryNum)
    {   
        params.put("gameId",  gameId);
        // battleId and openid are sent only when non-null, while gameId and retryNum always go
        // out; retryNum is passed through unchanged.
        if(null != battleId)
            params.put("battleId", battleId);
        if(null != openId)
        params.put("openid",  openId);
        params.put("retryNum", retryNum);
    }

    @Override
    protected String getUrl()
    {
        return "/play/getsmobabattleinfo";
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
    
    /**
     * Returns a fixed 10000 in place of the base class value, the only scene here that sets its
     * own timeout.
     */
    @Override
    protected int getTimeout()
    {
        return 10000;
    }
}
