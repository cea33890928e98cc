/*
 * Keeps gameId so that, on a good answer, the main role of that game is looked up and the data
 * array is saved as that role's groups through JoinChatRoomScene.saveGroups.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches a game's channels for its main role once the game is subscribed; the channels in the
 * answer's data array are stored as that role's group contacts.
 */
public class GameChannelScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();
    private int gameId;

    public GameChannelScene(int gameId, String gameName) {
        this.gameId = gameId;
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        // Without account info the request still goes out, carrying only gameId and gameName.
        if (info != null) {
            params.put("userId", info.userId);
            params.put("token", info.token);
        }
        params.put("gameId", gameId);
        params.put("gameName", gameName);
    }

    @Override
    protected String getPath() {
        return "/game/channels";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errCode, String msg, JSONObject resp) {
        // The main role is looked up when the answer arrives, not when the scene is built; if the
        // game has no main role by then, nothing is saved.
        Role role = RoleManager.getInstance().getMainRoleByGameId(gameId);
        if (errType == 0 && errCode == 0 && role != null) {
            JoinChatRoomScene.saveGroups(resp.optJSONArray("data"), role.f_roleId);
        }
        return 0;
    }
}
