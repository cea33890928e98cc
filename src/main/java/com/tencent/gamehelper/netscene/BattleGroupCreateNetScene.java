package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets whether others may see a role's battle records (hide 1 hides them) for the role's battle
 * group; type 1 is a request from another page than the record settings (0).
 */
public class BattleGroupCreateNetScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public BattleGroupCreateNetScene(long roleId, int gameId, int hide, int type) {
        params.put("roleId", roleId);
        params.put("gameId", gameId);
        params.put("hide", hide);
        params.put("type", type);
    }

    @Override
    protected String getUrl() {
        return "/game/battlegroupcreate";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
