package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates a red packet order for a role (type 1) or a group (type 2): data {orderId}. The currency moves only as the server decides.
 */
public class NetSceneCreatePkgOrder extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public NetSceneCreatePkgOrder(long roleId, int gameId, int type, long receiverId, int currency, int number, String message) {
        params.put("roleId", roleId);
        params.put("gameId", gameId);
        params.put("type", type);
        params.put("receiverId", receiverId);
        params.put("currency", currency);
        params.put("number", number);
        params.put("message", message);
    }

    @Override
    protected String getUrl() {
        return "/game/createpkgorder";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
