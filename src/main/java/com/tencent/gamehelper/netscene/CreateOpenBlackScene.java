package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.ui.chat.openblack.OpenBlackRoom;
import com.tencent.gamehelper.ui.chat.openblack.OpenBlackRoomParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates a team room with the settings chosen, announced in the chat contactId (chatType 0 a role, 1 an app friend, 2 a group; contactId 0: none): data {messageId, time, links: [[..., ..., ..., "{battleGroupId, battleGroupType, modeName}"]]}.
 */
public class CreateOpenBlackScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public CreateOpenBlackScene(int gameId, long roleId, List<OpenBlackRoom> rooms, long contactId, int chatType) {
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("settings", OpenBlackRoomParser.toJson(rooms));
        params.put("contactId", contactId);
        params.put("chatType", chatType);
    }

    @Override
    protected String getUrl() {
        return "/game/createopenblack";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
