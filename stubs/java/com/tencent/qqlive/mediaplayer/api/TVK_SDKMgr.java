// Stand-in for the TVK video SDK's TVK_SDKMgr (video player engine). Plain: there is no player
// engine to license; initSdk only keeps the application context for the SDK's other classes.
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.config.ContextHolder;

public class TVK_SDKMgr {

    public static void setDebugEnable(boolean debug) {
    }

    public static void initSdk(Context context, String appKey, String extra) {
        ContextHolder.setContext(context.getApplicationContext());
    }
}
