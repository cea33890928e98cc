/*
 * Answers a friend proposal by posting the game, both role ids, the request id and a result value
 * to the response-friend path. All five values are set once in the constructor. onResult ignores
 * the reply and always returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendResponseFriendScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    /**
     * requestId ties this answer to a proposal, and result carries the caller's decision as an
     * integer whose meaning the server defines.
     */
    public SendResponseFriendScene(int gameId, long proposerRoleId, long respondentRoleId, long requestId, int result) {
        params.put("gameId", gameId);
        params.put("proposerRoleId", proposerRoleId);
        params.put("respondentRoleId", respondentRoleId);
        params.put("requestId", requestId);
        params.put("result", result);
    }

    @Override
    protected String getUrl() {
        return "/game/sendresponsefriend";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errorCode, String message, JSONObject responseJSON) {
        return 0;
    }

}
