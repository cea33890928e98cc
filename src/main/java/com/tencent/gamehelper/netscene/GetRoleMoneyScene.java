/*
 * Builds the request for a role's currencies: the constructor puts both ids into the map that
 * getParams returns, and getUrl names the endpoint.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * DNF role page: a role's currencies (read by DNFPropertyChileFragment).
 */
public class GetRoleMoneyScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public GetRoleMoneyScene(long userId, long roleId) {
        params.put("userId", userId);
        params.put("roleId", roleId);
    }

    @Override
    protected String getUrl() {
        return "/play/getdnfrolemoney";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
