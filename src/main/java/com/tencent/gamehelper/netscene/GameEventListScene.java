/*
 * Builds a request for a game's event list at one page; the response is not parsed here, and
 * parseResponse returns 0 whatever the error type or code.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameEventListScene extends BaseNetScene
{
    private Map<String, Object> params;

    public GameEventListScene(int gameId, int page)
    {
        params = new HashMap<String, Object>();
        params.put("gameId", gameId);
        // The page is sent one above the caller's value, so a caller passing 0 asks the server for
        // page 1.
        params.put("page", page + 1);
    }

    @Override
    protected String getUrlPath()
    {
        return "/game/getgameeventlist";
    }

    @Override
    protected Map<String, Object> getParams()
    {
        return params;
    }

    @Override
    protected int parseResponse(int errorType, int errorCode, String msg, JSONObject json)
    {
        return 0;
    }
}
