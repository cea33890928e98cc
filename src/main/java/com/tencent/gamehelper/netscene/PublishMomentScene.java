package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Publishes a moment: its text and links, and in images the uploaded pictures (a JSON array of
 * {"p": url, "s": "WIDTHxHEIGHT"}) or, for a link moment (type 6), the shared link's data.
 * permission: 1 public, 2 public within the server.
 */
public class PublishMomentScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public PublishMomentScene(String userId, int gameId, long roleId, int permission, int type, String text,
                              String images, String links) {
        params.put("userId", userId);
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("permission", permission);
        params.put("type", type);
        params.put("text", text);
        params.put("content", images);
        params.put("links", links);
    }

    @Override
    protected String getUrl() {
        return "/moment/publish";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
