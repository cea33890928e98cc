package com.tencent.gamehelper.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.webkit.CookieManager;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.ui.login.WxAuthCallback;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * Web pages opened from the app: the web view's cookies, the process the web view may run in, and
 * the WeChat sign-in that re-binds a WeChat account.
 */
public class WebJumpUtil {
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /** The name of the process this code runs in ("<package>" or "<package>:<name>"), or null. */
    public static String getCurrentProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /** Signs the web pages out: every cookie the web view holds is dropped. */
    public static void clearCookies() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** Asks WeChat for a new one-time sign-in code; agreement goes to onSuccess, anything else to onFailure. */
    public static void requestWxAuth(final WxAuthCallback callback) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "gamehelper_" + System.currentTimeMillis();
        WXAPIFactory.createWXAPI(AppInitializer.getInstance().getContext(), WX_APP_ID).sendReq(req, new IWXAPIEventHandler() {
            @Override
            public void onResp(SendAuth.Resp resp) {
                if (resp != null && resp.errCode == 0) {
                    callback.onSuccess(resp);
                } else {
                    callback.onFailure(resp);
                }
            }
        });
    }
}
