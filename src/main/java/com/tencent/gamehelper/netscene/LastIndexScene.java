package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of the user's collected information items, paged by a cursor: the answer's
 * data.lastIndex is sent back for the next page, and 0 ends the list.
 */
public class LastIndexScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();

    public LastIndexScene(int lastIndex) {
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("gameId", gameItem != null ? gameItem.f_gameId : 0);
        params.put("userId", account != null ? account.userId : "0");
        params.put("lastIndex", lastIndex);
    }

    @Override
    protected String getPath() {
        return "/game/listcollectinfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
