package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the settings of a new team room, or of the room groupId: data {desc, list} (see OpenBlackRoomParser).
 */
public class LoadOpenBlackSettingScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public LoadOpenBlackSettingScene(int gameId, long roleId, long groupId) {
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("groupId", groupId);
    }

    @Override
    protected String getUrl() {
        return "/game/openblacksetting";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
