/*
 * Wraps MultiProcessPreferences for boolean reads and arbitrary writes that other processes can
 * see. Writing either shield switch also pushes a config command over IPC. Both methods are
 * synchronized on the class.
 */
package com.tencent.game.pluginmanager;

import com.tencent.common.log.TLog;
import com.tencent.common.pref.MultiProcessPreferences;
import com.tencent.game.pluginmanager.receiver.IPCReceiver;
import com.tencent.gamehelper.MainApplication;

public class MultiProcessPref {

    public static synchronized boolean getBoolean(String key) {
        MultiProcessPreferences preference = MultiProcessPreferences.getInstance(MainApplication.getAppContext());
        // Reloads before reading so that a value written by another process is seen. A missing key
        // reads as false.
        preference.reload();
        return preference.getBoolean(key, false);
    }

    public static synchronized void putValue(String key, Object val) {
        MultiProcessPreferences.getInstance(MainApplication.getAppContext()).put(key, val);

        TLog.d("MultiProcessPrefUtil", (new StringBuilder("key:")).append(key).append(", state:").append(val).toString());
        // Only shield_notification and shield_phone trigger the IPC config command; other keys are
        // only stored.
        if ("shield_notification".equals(key) || "shield_phone".equals(key)) {
            IPCReceiver.sendConfigCommand(null);
        }
    }


}
