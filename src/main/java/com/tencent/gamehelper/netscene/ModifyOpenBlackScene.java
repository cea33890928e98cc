/*
 * Builds the request that saves a team room's settings. OpenBlackRoomParser.toJson turns the room
 * list into the settings parameter, which is sent next to the game, role and group ids.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.ui.chat.openblack.OpenBlackRoom;
import com.tencent.gamehelper.ui.chat.openblack.OpenBlackRoomParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saves new settings of the team room groupId.
 */
public class ModifyOpenBlackScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public ModifyOpenBlackScene(int gameId, long roleId, long groupId, List<OpenBlackRoom> rooms) {
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("groupId", groupId);
        params.put("settings", OpenBlackRoomParser.toJson(rooms));
    }

    @Override
    protected String getUrl() {
        return "/game/modifyopenblack";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
