/*
 * Builds the person-list request from the two ids, put into a parameter map that getParams hands
 * out unchanged, with the path from getUrl; no answer handling is overridden.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the people shown in a row above the moments (PersonListHeader).
 */
public class MomentPersonListScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public MomentPersonListScene(long userId, long roleId) {
        params.put("userId", userId);
        params.put("roleId", roleId);
    }

    @Override
    protected String getUrl() {
        return "/moment/personlist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
