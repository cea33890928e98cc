package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks for the play addresses of a live room's video by its group id; the answer's
 * data.playUrls is read by the caller.
 */
public class GetPlayUrlScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();

    public GetPlayUrlScene(long groupId) {
        params.put("groupId", groupId);
    }

    @Override
    protected String getPath() {
        return "/live/playurl";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errCode, int errSubCode, String message, JSONObject resp) {
        return 0;
    }
}
