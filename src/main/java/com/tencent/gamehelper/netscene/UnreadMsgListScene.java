/*
 * Builds a /moment/unreadmsglist request from a type, fromTime and lastReadTime, and fills gameId
 * and userId from AccountMgr at construction. onResponse returns 0 without reading the response.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UnreadMsgListScene extends BaseNetScene
{
    @Override
    protected String getUrl() {return "/moment/unreadmsglist";}

    private Map<String, Object> params = new HashMap<>();

    @Override
    protected Map<String, Object> getParams() { return params;}

    public UnreadMsgListScene(int type, long fromtime, long lastReadTime) {
        params.put("type", type);
        params.put("fromTime", fromtime);
        params.put("lastReadTime", lastReadTime);
        // gameId
        GameItem curGameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // With no current game, gameId falls back to 0.
        params.put("gameId", curGameItem != null ? curGameItem.f_gameId : 0);
        // userId
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        // Without platform account info, userId falls back to 0 instead of the info being
        // dereferenced.
        params.put("userId", info != null ? info.userId : Integer.valueOf(0));
    }

    @Override
    protected int onResponse(int errorCode, int errorType, String errorMsg, JSONObject response) {
        return 0;
    }
}
