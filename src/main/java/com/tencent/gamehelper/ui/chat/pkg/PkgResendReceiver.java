package com.tencent.gamehelper.ui.chat.pkg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears that a red packet was sent again ("ACTION_PKG_RESEND_SUCCESS").
 */
public abstract class PkgResendReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onResendSuccess(intent);
    }

    public abstract void onResendSuccess(Intent intent);
}
