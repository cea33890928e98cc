// Stand-in for the TVK video SDK's ContextHolder (video player engine): the application context
// the SDK was started with (TVK_SDKMgr.initSdk sets it).
package com.tencent.qqlive.mediaplayer.config;

import android.content.Context;

public class ContextHolder {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }
}
