/*
 * Passes commands between this app's processes over one in-package broadcast action. Senders put a
 * "cmd" extra on that action. onReceive sends "login" to refreshLoginInfo and "cap_req" to the
 * capture manager's permission request; any other cmd, or none, goes to the shield manager's
 * switch-change handler. register adds at most one runtime instance per process, kept in a static
 * field.
 */
package com.tencent.game.pluginmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.ProcessUtil;
import com.tencent.game.pluginmanager.ShieldManager;
import com.tencent.game.pluginmanager.screenshot.CaptureManager;
import com.tencent.gamehelper.MainApplication;

public class IPCReceiver extends BroadcastReceiver {

    /**
     * A non-null value means register has already run in this process, so later calls do nothing.
     */
    private static IPCReceiver registered;

    /**
     * Registers one receiver at run time (beside the manifest's), so this process gets the
     * commands while it runs.
     */
    public static synchronized void register(Context context) {
        if (registered == null) {
            registered = new IPCReceiver();
            IntentFilter filter = new IntentFilter("com.tencent.gamehelper.smoba.config_changed");
            // The exported flag exists from Android 13; not exporting limits this instance to
            // broadcasts sent from within this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(registered, filter,
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(registered, filter);
            }
        }
    }

    public static void sendCaptureRequest(Context context) {
        // Naming the component makes this an explicit broadcast, delivered to the IPCReceiver
        // component itself rather than to instances added by register.
        Intent intent = new Intent(context, IPCReceiver.class);
        intent.setAction("com.tencent.gamehelper.smoba.config_changed");
        intent.setPackage(context.getPackageName());
        intent.putExtra("cmd", "cap_req");
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String cmd = intent.getStringExtra("cmd");
        TLog.i("IPCReceiver", "action:" + action + ", cmd:" + cmd);
        // Intents with no action, or with any other action, are ignored.
        if (TextUtils.isEmpty(action)) {
            return;
        } else {
            if ("com.tencent.gamehelper.smoba.config_changed".equals(action)) {
                if ("login".equals(cmd)) {
                    refreshLoginInfo();
                } else if ("cap_req".equals(cmd)) {
                    CaptureManager.getInstance().requestPermission();
                } else {
                    // A null or unknown cmd also lands here, so a broadcast with no cmd extra
                    // counts as a shield switch change.
                    ShieldManager.getInstance().onShieldSwitchChanged();
                }
            } else {
                return;
            }
        }
    }

    private void refreshLoginInfo() {
        TLog.i("IPCReceiver", "refresh login info ");
        // Does nothing until the application flag says game process setup has finished.
        if (!MainApplication.getMainApplication().gGameProcInitialized) {
            TLog.w("IPCReceiver", "gGameProcInitialized not init ok, return");
            return;
        }
        long t = System.currentTimeMillis();
        TLog.i("IPCReceiver", "refresh ok , takes:" + (System.currentTimeMillis() - t) + ", " + ProcessUtil.describeCurrentThread());
    }

    /**
     * Only receivers in this app's package get the command.
     */
    public static void sendConfigCommand(String cmd) {
        // Implicit broadcast of the shared action; any cmd other than "login" or "cap_req" is
        // handled as a shield switch change by the receivers.
        Intent intent = new Intent("com.tencent.gamehelper.smoba.config_changed");
        intent.setPackage(MainApplication.getAppContext().getPackageName());
        intent.putExtra("cmd", cmd);
        TLog.i("IPCReceiver", "send refresh config cmd");
        MainApplication.getAppContext().sendBroadcast(intent);
    }
}
