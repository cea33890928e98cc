/*
 * Requests the live gift list for the current user in one game. Both ids are sent as strings, and
 * onResult ignores the response.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.utils.AccountUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 礼物列表拉取
 */
public class LiveGiftConfigScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();

    public LiveGiftConfigScene(int gameId) {
        // The user id is read once, at construction.
        params.put("userId", "" + AccountUtil.getUserId());
        params.put("gameId", "" + gameId);
    }

    @Override
    protected String getPath() {
        return "/live/giftconfig";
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
