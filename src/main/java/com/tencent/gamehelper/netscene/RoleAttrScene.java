package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * DNF role page: a role's combat power and attributes (the answer is read by DNFCombatChileFragment).
 */
public class RoleAttrScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public RoleAttrScene(long userId, long roleId) {
        params.put("userId", userId);
        params.put("roleId", roleId);
    }

    @Override
    protected String getUrl() {
        return "/play/getdnfroleattr";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
