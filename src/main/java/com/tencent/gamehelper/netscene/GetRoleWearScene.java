package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * DNF role page: the gear a role wears and owns (read by DNFPropertyChileFragment).
 */
public class GetRoleWearScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public GetRoleWearScene(long userId, long roleId) {
        params.put("userId", userId);
        params.put("roleId", roleId);
    }

    @Override
    protected String getUrl() {
        return "/play/getdnfrolewear";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
