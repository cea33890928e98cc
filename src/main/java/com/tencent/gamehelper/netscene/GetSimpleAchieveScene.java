/*
 * Builds the achievement summary request from the role id alone, with no user id, and returns that
 * map from getParams.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * DNF role page: a role's achievement summary (read by DNFSimpleAchieveChileFragment).
 */
public class GetSimpleAchieveScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public GetSimpleAchieveScene(long roleId) {
        params.put("roleId", roleId);
    }

    @Override
    protected String getUrl() {
        return "/play/getdnfsimpleachieve";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
