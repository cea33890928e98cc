package com.tencent.game.pluginmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.tencent.common.log.TLog;

/**
 * Registered by PhoneListener beside its PhoneStateListener while calls are shielded, so that the
 * call state broadcasts reach this process; the listener does the shielding, this only logs.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TLog.i("PhoneReceiver", "phone state:" + intent.getStringExtra(TelephonyManager.EXTRA_STATE));
    }
}
