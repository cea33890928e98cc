package com.tencent.gamehelper;

/**
 * Build switches. This is a release build: test servers, debug SDK modes and the leak watcher are
 * off.
 */
public class AppFlags {
    public static final boolean debugMode = false;
    public static final boolean featureFlag = true;
    public static final boolean showGameList = true;
    public static final boolean leakCanaryEnabled = false;
    public static final boolean autoExceptionCaught = true;
    public static final boolean buglyDebug = false;
    public static final boolean useReleaseBuglyId = true;
    public static final Boolean LOG_ENABLED = true;
    public static final Boolean FILE_LOG_ENABLED = false;
}
