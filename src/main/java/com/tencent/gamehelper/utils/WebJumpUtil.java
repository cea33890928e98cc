package com.tencent.gamehelper.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.webkit.CookieManager;

import java.util.List;

/**
 * Web pages opened from the app: the web view's cookies and the process the web view may run in.
 */
public class WebJumpUtil {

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
}
