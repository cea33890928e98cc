package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of the game's leagues: {"data":{"pageCount", "list":[league...]}}. The adapter that
 * sends it parses and keeps the answer.
 */
public class GameLeagueListScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public GameLeagueListScene(int gameId, int page) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("gameId", gameId);
        params.put("page", page);
    }

    @Override
    protected String getUrl() {
        return "/game/leaguelist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
