/*
 * Sends a like value for one article to /user/addlike, together with the current platform
 * account's user id. onResult ignores the response.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Add like for article
 */
public class ArticleLikeScene extends BaseNetScene {
    Map<String, Object> params = new HashMap<String, Object>();

    public ArticleLikeScene(long iInfoId, int like) {
        params.put("iInfoId", iInfoId);
        // The account is read once, at construction. A later account switch does not change this
        // request.
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", account.userId);
        params.put("like", like);
    }

    @Override
    protected String getPath() {
        return "/user/addlike";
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
