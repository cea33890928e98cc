/*
 * Holds at most one account and its login time in static fields until reportAndClear sends a login
 * statistic and an account report, then clears both. saveAccountIfAbsent stores an account only
 * when nothing is cached and the saved login state is not marked as failed.
 */
package com.tencent.gamehelper.utils;

import android.text.TextUtils;

import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.netscene.NetSceneAccountReport;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.stats.StatReporter;

public class LoginCache {

    private static long lastLoginTime = -1;

    private static AccountMgr.PlatformAccountInfo account;

    public static void setAccount(AccountMgr.PlatformAccountInfo account) {
        LoginCache.lastLoginTime = System.currentTimeMillis();
        LoginCache.account = account;
    }


    public static void saveAccountIfAbsent(AccountMgr.PlatformAccountInfo account) {
        // Later accounts never replace a cached one, so the first login time is kept until a
        // report is made.
        if (account != null && !LoginCache.isLoginFailed()) {
            if (LoginCache.lastLoginTime < 0 || LoginCache.account == null) {
                LoginCache.setAccount(account);
            }
        }
    }


    public static void reportAndClear() {
        // Both checks mean nothing is reported twice, because the cache is emptied right after
        // enqueueing.
        if (LoginCache.lastLoginTime > 0 && LoginCache.account != null) {
            long now = System.currentTimeMillis();
            StatReporter.reportLogin(LoginCache.lastLoginTime, now, account.userId, account.token, account.uin, account.nickName);
            NetSceneAccountReport scene = new NetSceneAccountReport(account.userId, 0);
            NetSceneQueue.getInstance().enqueue(scene);
            LoginCache.lastLoginTime = -1;
            LoginCache.account = null;
        }
    }

    public static boolean isLoginFailed() {
        String key_login_account = AppPrefs.getInstance().getString("account_name");
        // A missing or empty saved account name counts as a failed login.
        if (TextUtils.isEmpty(key_login_account)) return true;
        return AppPrefs.getInstance().getBoolean("LOGIN_STATE_FAILURE_" + key_login_account, false);
    }
}
