/*
 * Holds app-wide settings: the API endpoints chosen once by the debug flag in a static block, the
 * retry limit, the comment host, and file names built from the game id.
 */
package com.tencent.gamehelper.config;

import com.tencent.gamehelper.AppFlags;

public class AppConfig {

    public static final boolean debugMode = AppFlags.debugMode;

    public static String apiBaseUrl;
    public static String apiHost;
    public static int apiPort;
    /** The host that takes article comment likes (ArticleCommentUpScene). */
    public static String commentBaseUrl = "https://w.coral.qq.com";
    static {
        if (debugMode) {
            apiBaseUrl = "http://test.api.service.example";
            apiHost = "test.api.service.example";
            apiPort = 9503;
        } else {
            apiBaseUrl = "http://api.service.example";
            apiHost = "tcp.service.example";
            apiPort = 80;
        }
    }

    /**
     * Read when this class first loads, so AppInitializer.init must already have run. Otherwise
     * getGameId returns the int default 0 and the file names below end in "_0".
     */
    public static final int gameId = AppInitializer.getInstance().getGameId();

    public static final boolean featureFlag = AppFlags.featureFlag;

    public static long retryLimit = 9;

    public static final String splashScreenFileName = "/SPLASHSCREENFILENAME_" + gameId;
    public static final String adFileName = "/ADVERTISEMENT_" + gameId;
}
