package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * A role's hero and skin counts for its card (read by the home page presenters' onCardCallback).
 */
public class RoleEquipScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public RoleEquipScene(long userId, int gameId, long roleId) {
        params.put("friendUserId", userId);
        params.put("gameId", gameId);
        params.put("roleId", roleId);
    }

    @Override
    protected String getUrl() {
        return "/play/getroleequip";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
