/*
 * Builds the sign-out request from the platform account's userId and token. onResult ignores the
 * answer and always returns 0, so a failed sign-out changes nothing in this class.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Tells the server the account signs out; the app clears its own state without waiting.
 */
public class LogoutScene extends BaseNetScene {
    private final Map<String, Object> params = new HashMap<String, Object>();

    public LogoutScene() {
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        // Without a signed-in account the request still goes out, with neither userId nor token.
        if (account != null) {
            params.put("userId", account.userId);
            params.put("token", account.token);
        }
    }

    @Override
    protected String getUrl() {
        return "/user/logout";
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
