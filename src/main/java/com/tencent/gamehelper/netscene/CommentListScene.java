/*
 * Builds the /moment/commentlist request for one moment from a game id, a user id, the cursor
 * values fromId and fromTime, and a count num, all kept in the params map that getParams returns.
 * onResponse does no processing and returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentListScene extends BaseNetScene
{
    @Override
    protected String getUrl() {return "/moment/commentlist";}

    private Map<String, Object> params = new HashMap<>();

    @Override
    protected Map<String, Object> getParams() {return params;}

    public CommentListScene(int gameId, long userId, long momentId, long fromId, long fromTime, int num)
    {
        params.put("gameId", gameId);
        params.put("userId", userId);
        params.put("momentId", momentId);
        params.put("fromId", fromId);
        params.put("fromTime", fromTime);
        params.put("num", num);
    }

    @Override
    protected int onResponse(int errorCode, int errorType, String errorMsg, JSONObject response)
    {
        return 0;
    }
}
