/*
 * Builds the delete request from the current game and account in AccountMgr, plus the item and
 * comment ids the caller gives.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Deletes one of the user's comments on an information item.
 */
public class InfoDelCommentScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();

    public InfoDelCommentScene(long infoId, String commentId) {
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        // With no current game or account, gameId 0 and userId "0" are sent instead.
        params.put("gameId", gameItem != null ? gameItem.f_gameId : 0);
        params.put("userId", account != null ? account.userId : "0");
        // The item id goes under the key iInfoId, the same key InfoAddCommentScene uses for it.
        params.put("iInfoId", infoId);
        params.put("commentId", commentId);
    }

    @Override
    protected String getPath() {
        return "/game/delinfocomment";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
