package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * The detail of one King of Glory battle of a role: both camps' players and team totals. The
 * battle is named by the ids a battle list row carries (gameSvrId, relaySvrId, gameSeq, pvpType);
 * the caller parses the answer's data.
 */
public class BattleDetailNetScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public BattleDetailNetScene(long roleId, int gameSvrId, int relaySvrId, int gameSeq, int pvpType) {
        params.put("roleId", roleId);
        params.put("gameSvrId", gameSvrId);
        params.put("relaySvrId", relaySvrId);
        params.put("gameSeq", gameSeq);
        params.put("pvpType", pvpType);
    }

    @Override
    protected String getUrl() {
        return "/play/getsmobabattledetail";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
