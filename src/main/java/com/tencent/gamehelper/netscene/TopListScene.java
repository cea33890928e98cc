/*
 * Builds a /live/toplist request for a user, game and group with a type and a page. onResponse
 * returns 0 without reading the response.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TopListScene extends BaseNetScene {
    @Override
    protected String getUrl() {
        return "/live/toplist";
    }

    private HashMap<String, Object> params = new HashMap();

    @Override
    protected Map<String, Object> getParams() {
        return this.params;
    }

    public TopListScene(long userId, int gameId, long groupId, int type, int page) {
        this.params.put("userId", userId);
        this.params.put("groupId", groupId);
        this.params.put("type", type);
        // The page sent is one more than the argument, so 0 goes out as 1.
        this.params.put("page", page + 1);
        this.params.put("gameId", gameId);
    }

    @Override
    protected int onResponse(int errorCode, int errorType, String errorMsg, final JSONObject response) {
        return 0;
    }
}
