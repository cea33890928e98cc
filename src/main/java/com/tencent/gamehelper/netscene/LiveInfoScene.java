package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a live video room: data {the room's group fields, vid, sTitle, sImageAddr, videoMenuList,
 * showIGroup, playMode, playUrl, syncTime, sIsUrl, sIsUpdate, currentMatch}.
 */
public class LiveInfoScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public LiveInfoScene(long groupId) {
        params.put("groupId", groupId);
    }

    @Override
    protected String getUrl() {
        return "/game/liveinfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
