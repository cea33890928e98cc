/*
 * Checks and restores the notification access that NotificationMonitorService needs.
 * isNotificationListenerEnabled reads the secure setting that lists the granted listeners and
 * looks for this app's service in it. openNotificationListenerSettings sends the user to the
 * screen that grants access. rebindNotificationListener toggles the service component so that the
 * system binds it again.
 */
package com.tencent.game.pluginmanager.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.common.log.TLog;

/**
 * The notification access NotificationMonitorService needs: whether the user granted it, the
 * settings screen that grants it, and a rebind of the service.
 */
public class NotificationListenerHelper {

    public static boolean isNotificationListenerEnabled(Context context) {
        // The setting holds flattened component names joined by colons, and it is empty or null
        // when no listener has access.
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (TextUtils.isEmpty(flat)) {
            return false;
        }
        ComponentName self = new ComponentName(context, NotificationMonitorService.class);
        for (String name : flat.split(":")) {
            // Parsed ComponentNames are compared, not raw strings, so both the short form
            // "pkg/.Cls" and the full class form match; an entry that does not parse gives null
            // and fails the comparison.
            if (self.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    public static void openNotificationListenerSettings(Activity activity, int requestCode) {
        try {
            // Any failure here, such as no activity handling the action, is logged and swallowed,
            // and then no onActivityResult follows for this requestCode.
            activity.startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), requestCode);
        } catch (Throwable e) {
            TLog.e("NotificationListenerHelper", "", e);
        }
    }

    /**
     * Turning the component off and on makes the system bind the listener again.
     */
    public static void rebindNotificationListener(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName component = new ComponentName(context, NotificationMonitorService.class);
        // Disabling and then re-enabling, in this order, is what triggers the rebind;
        // DONT_KILL_APP keeps this process running across both changes.
        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
