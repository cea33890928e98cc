package com.tencent.game.pluginmanager;

import com.tencent.common.log.TLog;
import com.tencent.common.util.MtaBgEvent;

import java.util.Properties;

/**
 * Statistics of the ":game" process: each event goes to MtaBgEvent, which MainApplication sets up
 * with the app key and channel when that process starts.
 */
public class StatReporter {

    public static boolean isEnabled() {
        return true;
    }

    public static void report(String event, Properties properties) {
        MtaBgEvent.getInstance().trackEvent(event, properties);
    }

    public static void reportImmediate(String event, Properties properties) {
        MtaBgEvent.getInstance().trackEvent(event, properties);
    }

    /**
     * Logs the exception and reports its class and message as an "EXCEPTION" event.
     */
    public static void reportException(String tag, Throwable e) {
        TLog.e(tag, "", e);
        Properties properties = new Properties();
        properties.setProperty("tag", "" + tag);
        properties.setProperty("exception", e.getClass().getName() + ": " + e.getMessage());
        report("EXCEPTION", properties);
    }
}
