package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.config.AppPrefs;

import java.util.HashMap;
import java.util.Map;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.tools.util;

import org.json.JSONObject;

/**
 * The app's own login. QQ (loginType 1) sends the saved account with its sign-in ticket (64, as
 * hex) and session key (4096); WeChat (loginType 2) sends the WeChat sign-in code. The answer's
 * data holds token, userId, uin, nickname (and for WeChat accessToken, refreshToken, appOpenid);
 * the callers save it.
 */
public class LoginRequest extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();

    public LoginRequest(boolean isRefresh) {
        String account = AppPrefs.getInstance().getString("account_name");
        Ticket a1 = AppPrefs.getInstance().getLocalTicket(account, 64);
        Ticket skey = AppPrefs.getInstance().getLocalTicket(account, 4096);
        params.put("loginType", 1);
        params.put("uin", account);
        params.put("ticket", a1 == null ? "" : util.buf_to_string(a1._sig));
        params.put("skey", skey == null ? "" : new String(skey._sig));
        params.put("isRefresh", isRefresh ? 1 : 0);
    }

    public LoginRequest(String code, boolean isRefresh) {
        params.put("loginType", 2);
        params.put("code", code);
        params.put("isRefresh", isRefresh ? 1 : 0);
    }

    @Override
    protected String getUrl() {
        return "/user/login";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResponse(int errcode, int errmsg, String message, JSONObject result) {
        return 0;
    }
}
