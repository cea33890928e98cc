package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the cover picture of the user's moments page to an uploaded picture's address.
 */
public class SubmitFeedScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public SubmitFeedScene(String userId, int gameId, String bgPic) {
        params.put("userId", userId);
        params.put("gameId", gameId);
        params.put("bgPic", bgPic);
    }

    @Override
    protected String getUrl() {
        return "/moment/setbackground";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
