/*
 * Sends the current game id and the account's userId with the item id as iInfoId to the delete
 * path. No token is sent, and nothing here reads the answer.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Removes an information item from the user's collection (the list LastIndexScene pages).
 */
public class DelCollectInfoScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();

    public DelCollectInfoScene(long infoId) {
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        // A missing game or a missing account does not stop the request: gameId 0 and userId "0"
        // are sent in their place.
        params.put("gameId", gameItem != null ? gameItem.f_gameId : 0);
        params.put("userId", account != null ? account.userId : "0");
        params.put("iInfoId", infoId);
    }

    @Override
    protected String getPath() {
        return "/game/delcollectinfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
