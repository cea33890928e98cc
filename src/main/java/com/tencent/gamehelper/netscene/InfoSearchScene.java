/*
 * Builds a keyword search request for the game that is current in AccountMgr when the scene is
 * made; it sends no user id or token.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of the game's information items that match a keyword.
 */
public class InfoSearchScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();

    public InfoSearchScene(String keyword, int page) {
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // With no current game, gameId 0 is sent.
        params.put("gameId", gameItem != null ? gameItem.f_gameId : 0);
        params.put("keyword", keyword);
        params.put("page", page);
    }

    @Override
    protected String getPath() {
        return "/game/searchinfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
