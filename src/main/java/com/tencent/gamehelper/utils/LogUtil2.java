/*
 * Each method forwards straight to one LogUtil call: d and debug go to logDebug, log goes to
 * logInfo, and e, error and logError go to logError. Levels and output are therefore LogUtil's.
 */
package com.tencent.gamehelper.utils;

/**
 * Short forms of {@link LogUtil}'s calls; a call without a tag logs under "LogUtil2".
 */
public class LogUtil2 {
    private static final String TAG = "LogUtil2";

    public static void d(String tag, String msg) {
        LogUtil.logDebug(tag, msg);
    }

    public static void d(String msg) {
        LogUtil.logDebug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        LogUtil.logDebug(tag, msg);
    }

    public static void debug(String msg) {
        LogUtil.logDebug(TAG, msg);
    }

    /**
     * log writes at info level, not debug.
     */
    public static void log(String tag, String msg) {
        LogUtil.logInfo(tag, msg);
    }

    public static void log(String msg) {
        LogUtil.logInfo(TAG, msg);
    }

    public static void e(String tag, String msg) {
        LogUtil.logError(tag, msg);
    }

    public static void error(String msg) {
        LogUtil.logError(TAG, msg);
    }

    public static void logError(String tag, String msg) {
        LogUtil.logError(tag, msg);
    }
}
