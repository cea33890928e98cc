/*
 * Holds one app-wide reporter that sends custom key-value events through the statistics service,
 * tagged with the app key and install channel set via setAppInfo. Each trackEvent call first
 * reapplies a periodic report strategy, then sends the event; any error is logged instead of
 * thrown.
 */
package com.tencent.common.util;

import android.content.Context;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.MainApplication;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatServiceImpl;
import com.tencent.stat.StatSpecifyReportedInfo;

import java.util.Properties;

public class MtaBgEvent {
    private Context context = null;
    private StatSpecifyReportedInfo statInfo = new StatSpecifyReportedInfo();

    private static volatile MtaBgEvent instance = null;

    private MtaBgEvent(Context ctx) {
        // Keeps the application context, so the singleton holds no activity.
        this.context = ctx.getApplicationContext();
    }

    public synchronized static MtaBgEvent getInstance() {
        if (instance == null) {
            instance = new MtaBgEvent(MainApplication.getAppContext());
        }
        return instance;
    }

    public void trackEvent(String event_id, Properties properties) {
        try {
            configStrategy();
            StatServiceImpl.trackCustomKVEvent(context, event_id, properties, statInfo);
        } catch (Throwable e) {
            TLog.e("MtaBgEventUtil", "", e);
        }
    }

    public void setAppInfo(String appKey, boolean useUin, String channelId) {
        statInfo.setAppKey(appKey);
        statInfo.setInstallChannel(channelId);
    }

    private static void configStrategy() {
        StatConfig.setStatSendStrategy(StatReportStrategy.PERIOD);
        // Applied before every event, so these settings replace any other strategy set on the
        // shared StatConfig.
        StatConfig.setSendPeriodMinutes(30);
        StatConfig.setEnableSmartReporting(true);
    }

}
