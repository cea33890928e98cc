package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the game's notices to the signed-in user (who followed him, who blocked or was blocked):
 * the users named in data.users are stored as AppContacts, so the follow and blacklist pages can
 * show them.
 */
public class GameNoticeScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public GameNoticeScene(int gameId) {
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", account.userId);
        params.put("token", account.token);
        params.put("gameId", gameId);
    }

    @Override
    protected String getUrl() {
        return "/game/gamenotice";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errCode, String errMsg, JSONObject resp) {
        JSONObject data = resp != null ? resp.optJSONObject("data") : null;
        if (errType == 0 && errCode == 0 && data != null) {
            GameInfoScene.saveUsers(data.optJSONArray("users"));
        }
        return 0;
    }
}
