package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of a league's schedule: {"data":{"pageCount", "list":[match...]}}. The adapter that
 * sends it parses and keeps the answer.
 */
public class LeagueListNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public LeagueListNetScene(int gameId, int leagueId, int page) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("gameId", gameId);
        params.put("leagueId", leagueId);
        params.put("page", page);
    }

    @Override
    protected String getUrl() {
        return "/game/leaguematchlist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
