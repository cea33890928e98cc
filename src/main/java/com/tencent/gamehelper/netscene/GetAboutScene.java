package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks whether a newer version is out. The answer's data holds update (true when there is one),
 * force, content, apkURL and clientVersion; the caller's listener reads it. source names the screen
 * that asks.
 */
public class GetAboutScene extends BaseNetScene {
    private final Map<String, Object> params = new HashMap<String, Object>();

    public GetAboutScene(String source) {
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        if (account != null) {
            params.put("userId", account.userId);
            params.put("token", account.token);
        }
        params.put("versionName", DeviceInfo.getInstance().getAppVersionName());
        params.put("versionCode", DeviceInfo.getInstance().getAppVersionCode());
        params.put("source", source);
    }

    @Override
    protected String getUrl() {
        return "/app/about";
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
