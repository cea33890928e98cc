package com.tencent.gamehelper.ui.share;

/**
 * The app ids the share and sign-in SDKs know the app by.
 */
public class ShareUtil {
    static final String WX_APP_ID = "YOUR_WX_APP_ID";
    static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /** The WeChat app id of the build's package; every build of this tree uses the one placeholder id. */
    public static String getAppId(String packageName) {
        return WX_APP_ID;
    }
}
