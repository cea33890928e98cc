// Stand-in for the Bugly SDK entry (crash reporting service). Plain: init installs the crash
// handler of CrashReport with the app's strategy; nothing is sent anywhere.
package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class Bugly {

    public static void init(Context context, String appId, boolean debug, CrashReport.UserStrategy strategy) {
        CrashReport.install(context, strategy);
    }
}
