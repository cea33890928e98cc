package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads one page of a live room's fans (listType 1: this match, others: all time):
 * data {list: [{userId, nickname, avatar, rank, contribution}], pageCount}.
 */
public class LiveFanListScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public LiveFanListScene(long groupId, int listType, int page) {
        params.put("groupId", groupId);
        params.put("type", listType);
        params.put("page", page);
    }

    @Override
    protected String getUrl() {
        return "/game/livefanlist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
