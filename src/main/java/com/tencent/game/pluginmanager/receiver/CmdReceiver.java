/*
 * Broadcast receiver that only stores the MainApplication instance in a field on each broadcast;
 * it never reads the intent.
 */
package com.tencent.game.pluginmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.gamehelper.MainApplication;

public class CmdReceiver extends BroadcastReceiver {
    private MainApplication application;

    @Override
    public void onReceive(Context context, Intent intent) {
        application = MainApplication.getMainApplication();
    }
}
