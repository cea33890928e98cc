package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server to sync the account's data for a game it has just subscribed; nothing is
 * stored from the answer.
 */
public class GameSyncScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();

    public GameSyncScene(int gameId) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        if (info != null) {
            params.put("userId", info.userId);
            params.put("token", info.token);
        }
        params.put("gameId", gameId);
    }

    @Override
    protected String getPath() {
        return "/game/sync";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
