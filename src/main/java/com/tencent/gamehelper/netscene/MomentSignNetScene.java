package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for upload signatures of files to put in the cloud store. signList is a JSON object of
 * the files' remote paths by 1-based index; the answer's data holds "appId", "bucket" and a
 * "signList" of {"sign", "expired"} under the same keys.
 */
public class MomentSignNetScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public MomentSignNetScene(String userId, int gameId, int type, String signList) {
        params.put("userId", userId);
        params.put("gameId", gameId);
        params.put("type", type);
        params.put("signList", signList);
    }

    @Override
    protected String getUrl() {
        return "/moment/sign";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
