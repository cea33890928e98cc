/*
 * Sends a column id and type, together with the current game, to the sub-info-column endpoint.
 * onResult ignores the reply and returns 0.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SubInfoColumnScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public SubInfoColumnScene(long columnId, int type) {
        params.put("columnId", columnId);
        params.put("type", type);
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // With no current game, the request still goes out with gameId 0 rather than leaving the
        // key out as AddFriendScene does.
        params.put("gameId", gameItem != null ? gameItem.f_gameId : 0);
    }

    @Override
    protected String getUrl() {
        return "/game/subinfocolumn";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errCode, String errMsg, JSONObject data) {
        return 0;
    }

}
