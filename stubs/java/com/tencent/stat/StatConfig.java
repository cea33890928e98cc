// Stand-in for MTA's StatConfig (usage statistics service settings). Plain: nothing is reported,
// so the settings have nothing to act on.
package com.tencent.stat;

import android.content.Context;

public class StatConfig {

    public static void setInstallChannel(String channel) {
    }

    public static void setDebugEnable(boolean debug) {
    }

    public static void initNativeCrashReport(Context context, String tombstoneDir) {
    }

    public static void setAutoExceptionCaught(boolean autoExceptionCaught) {
    }

    public static void setStatSendStrategy(StatReportStrategy strategy) {
    }

    public static void setSendPeriodMinutes(int minutes) {
    }

    public static void setEnableSmartReporting(boolean enable) {
    }
}
