package com.tencent.gamehelper;

/**
 * Build switches. Test servers and debug SDK modes are off; the leak watcher (LeakCanary, reporting
 * to LeakUploadService) and the drawer's add-game tile are on.
 */
public class AppFlags {
    public static final boolean debugMode = false;
    public static final boolean featureFlag = true;
    public static final boolean showGameList = true;
    public static final boolean leakCanaryEnabled = true;
    public static final boolean autoExceptionCaught = true;
    public static final boolean buglyDebug = false;
    public static final boolean useReleaseBuglyId = true;
    public static final Boolean LOG_ENABLED = true;
    public static final Boolean FILE_LOG_ENABLED = false;
}
