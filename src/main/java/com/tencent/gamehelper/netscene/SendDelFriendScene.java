/*
 * Asks the server to remove a friend relation between two roles in a game. The constructor puts
 * the game and both role ids into the posted map and also keeps the two role ids in fields. On
 * success onResult broadcasts ON_SESSION_FOLDER_DATA_CHANGE with no payload, just as
 * AddFriendScene2 does.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendDelFriendScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    private long roleId;
    private long friendRoleId;

    public SendDelFriendScene(int gameId, long roleId, long friendRoleId) {
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("friendRoleId", friendRoleId);
        this.roleId = roleId;
        this.friendRoleId = friendRoleId;
    }

    @Override
    protected String getUrl() {
        return "/game/senddelfriend";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errorCode, String message, JSONObject responseJSON) {

        // The event fires only when both the transport and server error values are zero; a failed
        // delete notifies no one.
        if (errType == 0 && errorCode == 0) {
            EventCenter.getInstance().notify(EventId.ON_SESSION_FOLDER_DATA_CHANGE, null);
        }
        return 0;
    }
}
