package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's newest moment in a game, for the moment strip of his home page.
 */
public class LastMomentScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public LastMomentScene(int gameId, long userId, int size) {
        params.put("gameId", gameId);
        params.put("friendUserId", userId);
        params.put("size", size);
    }

    @Override
    protected String getUrl() {
        return "/moment/lastmoment";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
