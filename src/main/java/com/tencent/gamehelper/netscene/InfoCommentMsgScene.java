/*
 * Builds the request for one page of comment notices from the current game and the signed-in
 * account, both read from AccountMgr when the scene is constructed.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of the user's comment notices: answers to their comments on articles.
 */
public class InfoCommentMsgScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();

    public InfoCommentMsgScene(int page) {
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        // With no current game or no account, 0 and the string "0" are sent in their place rather
        // than leaving the keys out.
        params.put("gameId", gameItem != null ? gameItem.f_gameId : 0);
        params.put("userId", account != null ? account.userId : "0");
        params.put("page", page);
    }

    @Override
    protected String getPath() {
        return "/game/infocommentmsgs";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
