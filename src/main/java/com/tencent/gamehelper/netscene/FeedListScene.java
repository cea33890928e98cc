/*
 * Builds the /moment/feedlist request from a scene value, game and role ids, the cursor values
 * fromTime and fromId, a JSONArray of moments and a count, all in the params map that getParams
 * returns. onResponse returns 0 without reading the response.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedListScene extends BaseNetScene
{
    @Override
    protected String getUrl()
    {
        return "/moment/feedlist";
    }

    private Map<String, Object> params = new HashMap<>();

    @Override
    protected Map<String, Object> getParams()
    {
        return params;
    }

    /**
     * Each argument is stored under its camel-case key as given, without validation.
     */
    public FeedListScene(int scene, int gameid, long roleid, long fromtime, long fromid, JSONArray momentarray, int num)
{
        params.put("scene", scene);
        params.put("gameId", gameid);
        params.put("roleId", roleid);
        params.put("fromTime", fromtime);
        params.put("fromId", fromid);
        params.put("moments", momentarray);
        params.put("num", num);
    }

    @Override
    protected int onResponse(int errorCode, int errorType, String errorMsg, final JSONObject response)
    {
        return 0;
    }
}
