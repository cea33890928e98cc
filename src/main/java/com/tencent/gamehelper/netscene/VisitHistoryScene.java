package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of a user's followers (type 0) or page visitors (type 1), from the lastIndex cursor on.
 */
public class VisitHistoryScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public VisitHistoryScene(int lastIndex, long userId, int gameId, int type) {
        params.put("lastIndex", lastIndex);
        params.put("friendUserId", userId);
        params.put("gameId", gameId);
        // 0: who follows the user, 1: who visited the page
        params.put("type", type);
    }

    @Override
    protected String getUrl() {
        return "/user/visithistory";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
