/*
 * Builds a cheer request for one team. The constructor fills every parameter, and getParams hands
 * the same map back.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Cheers for one team of a live match (event eventId, match matchId).
 */
public class SupportTeamScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public SupportTeamScene(int gameId, String eventId, String matchId, String teamId) {
        params.put("gameId", gameId);
        // The event and match ids go under the short keys eId and mId, and this constructor adds
        // no user id or token.
        params.put("eId", eventId);
        params.put("mId", matchId);
        params.put("teamId", teamId);
    }

    @Override
    protected String getUrl() {
        return "/game/supportteam";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
