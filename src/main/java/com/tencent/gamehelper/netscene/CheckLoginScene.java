/*
 * Builds a login check request from the current platform account's userId and token, read once
 * from AccountMgr when the scene is constructed; the reply is ignored.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckLoginScene extends BaseNetScene {

    Map<String, Object> params = new HashMap<String, Object>();

    public CheckLoginScene(){
        AccountMgr accountMgr = AccountMgr.getInstance();

        AccountMgr.PlatformAccountInfo platformAccountInfo = accountMgr.getPlatformAccountInfo();
        // With no platform account info the params map stays empty, so the request goes out
        // without userId or token instead of failing here.
        if(platformAccountInfo != null){
            params.put("userId", platformAccountInfo.userId);
            params.put("token", platformAccountInfo.token);
        }
    }

    @Override
    protected String getUrl() {
        return "/user/checklogin";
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
