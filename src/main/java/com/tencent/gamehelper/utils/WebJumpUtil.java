package com.tencent.gamehelper.utils;

import android.app.ActivityManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.login.WxAuthCallback;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.gamehelper.webview.WebViewActivity;
import com.tencent.gamehelper.webview.WebViewUtils;

import java.util.List;

/**
 * Web pages opened from the app: the web view's cookies, the process the web view may run in, and
 * the WeChat sign-in that re-binds a WeChat account. The signed-in account's tickets (skey, p_skey,
 * or the WeChat token) go to the web view's cookies; when a QQ account lacks the asked tickets the
 * sync waits (pending) until clearPending retries it.
 */
public class WebJumpUtil {
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static volatile boolean pending;

    /** A new sign-in: the previous account's web cookies go and the new account's are set. */
    public static void prepareWebJump() {
        clearCookies();
        initJump(AppInitializer.getInstance().getContext());
    }

    /** Puts the signed-in account's tickets in the web view's cookies. */
    public static void initJump(Context context) {
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        if (account != null && !TextUtils.isEmpty(account.uin)) {
            WebViewUtils.syncCookies(account.uin, com.tencent.smtt.sdk.CookieManager.getInstance());
        }
    }

    /** initJump once a QQ account holds local tickets of the given sig types; else it is pending. */
    public static void initJumpWithFlag(Context context, int sigTypes) {
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        if (account == null || account.loginType != 1) {
            return;
        }
        if (AppPrefs.getInstance().getLocalTicket(account.uin, sigTypes) != null) {
            pending = false;
            initJump(context);
        } else {
            pending = true;
        }
    }

    /** A request is about to send the account's tickets: they are synced to the web view too. */
    public static void reportJump(Context context, int sigTypes) {
        initJumpWithFlag(context, sigTypes);
    }

    /** Retries a pending ticket sync (the network is back). */
    public static void clearPending() {
        if (pending) {
            pending = false;
            initJump(AppInitializer.getInstance().getContext());
        }
    }

    /**
     * Opens a web page in WebViewActivity. withParams adds the account's and role's parameters,
     * withSig the account's cookies; the other arguments are not used by the page.
     */
    public static void openUrl(Context context, String url, String title, int gameId, boolean withParams,
                               boolean withSig, int unusedA, int unusedB, boolean unusedC, String unusedD,
                               boolean unusedE, boolean unusedF) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(withSig ? "open_url_with_sig" : "open_url", url);
        intent.putExtra("needToAddParamForNormal", withParams);
        intent.putExtra("game_ID", gameId);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("key_webview_title", title);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** openUrl for a game item; the other arguments are not used by the page. */
    public static void openWebPage(Context context, String url, String title, GameItem gameItem, boolean withParams,
                                   boolean withSig, int unusedA, int unusedB, int unusedC, int unusedD,
                                   String unusedE, String unusedF, boolean unusedG, String unusedH,
                                   boolean unusedI, boolean unusedJ, String unusedK, boolean unusedL,
                                   boolean unusedM) {
        openUrl(context, url, title, gameItem != null ? gameItem.f_gameId : 0, withParams, withSig,
                0, 0, false, "0", false, false);
    }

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
        com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookies(null);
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
