package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of a league's competitions, each with its matches:
 * {"data":{"pageCount", "list":[{"name", "list":[match...]}...]}}. The adapter that sends it
 * parses and keeps the answer.
 */
public class LeagueCompeteScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public LeagueCompeteScene(int gameId, int leagueId, int page) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("gameId", gameId);
        params.put("leagueId", leagueId);
        params.put("page", page);
    }

    @Override
    protected String getUrl() {
        return "/game/leaguecompetelist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
