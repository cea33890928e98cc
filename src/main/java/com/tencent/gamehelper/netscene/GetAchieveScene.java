/*
 * Builds the request for a role's achievements: the constructor puts both ids into the map that
 * getParams returns, and getUrl names the endpoint.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * DNF role page: a role's achievements (read by DNFAchieveChileFragment).
 */
public class GetAchieveScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public GetAchieveScene(long userId, long roleId) {
        params.put("userId", userId);
        params.put("roleId", roleId);
    }

    @Override
    protected String getUrl() {
        return "/play/getdnfachieve";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
