package com.tencent.game.pluginmanager.notification;

import android.content.Context;

/**
 * Set up once per process: when notification access is granted, NotificationMonitorService is
 * bound again, so it runs after the app was updated or killed.
 */
public class NotificationHelper {

    private static volatile boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(Context context) {
        if (isNotificationEnabled(context)) {
            NotificationListenerHelper.rebindNotificationListener(context);
        }
        initialized = true;
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationListenerHelper.isNotificationListenerEnabled(context);
    }
}
