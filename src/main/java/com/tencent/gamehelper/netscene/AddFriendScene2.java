/*
 * Sends a friend proposal from one role to another within a game by posting the four constructor
 * values to the path from getUrl. The map is filled once in the constructor and handed out
 * unchanged by getParams. onResult broadcasts ON_SESSION_FOLDER_DATA_CHANGE only when both errType
 * and errorCode are zero, so failures reach no listener.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddFriendScene2 extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public AddFriendScene2(int gameId, long proposerRoleId, long respondentRoleId, int apiVersion) {
        params.put("gameId", gameId);
        params.put("proposerRoleId", proposerRoleId);
        params.put("respondentRoleId", respondentRoleId);
        params.put("apiVersion", apiVersion);
    }

    @Override
    protected String getUrl() {
        return "/game/sendproposefriend";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errorCode, String message, JSONObject responseJSON) {
        // Both values must be zero because a transport success can still carry a nonzero server
        // error code.
        if (errType == 0 && errorCode == 0) {
            EventCenter.getInstance().notify(EventId.ON_SESSION_FOLDER_DATA_CHANGE, null);
        }
        return 0;
    }

}
