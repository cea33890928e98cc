/*
 * Builds the member request for a live text room from its group id alone; getParams returns the
 * map filled in the constructor.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a live text room's members: data {hosts: [...], list: [...], onlineNum}.
 */
public class LiveTextMembersScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public LiveTextMembersScene(long groupId) {
        params.put("groupId", groupId);
    }

    @Override
    protected String getUrl() {
        return "/game/livetextmembers";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
