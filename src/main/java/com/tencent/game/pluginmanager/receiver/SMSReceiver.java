/*
 * Registers one receiver at runtime for incoming SMS. For each broadcast it takes the sender of
 * the first message part, records that sender with its timestamp in PhoneNumberRecorder, and
 * reports it to the listener as event 2. register and unregister are synchronized on the class and
 * share the static receiver field.
 */
package com.tencent.game.pluginmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.ShieldManager;
import com.tencent.notification.PhoneNumberRecorder;

/**
 * While a game runs, records the sender of each incoming SMS for the rejected-SMS list and tells
 * the listener (event 2 with the sender).
 */
public class SMSReceiver extends BroadcastReceiver {

    private static SMSReceiver receiver;

    private final ShieldManager.CallerListener listener;

    private SMSReceiver(ShieldManager.CallerListener listener) {
        this.listener = listener;
    }

    public static synchronized void register(Context context, ShieldManager.CallerListener listener) {
        receiver = new SMSReceiver(listener);
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // System-high priority places this receiver among the first receivers of the ordered SMS
        // broadcast.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        context.registerReceiver(receiver, filter);
    }

    public static synchronized void unregister(Context context) {
        // The field is null before any register and after an unregister, so repeated unregister
        // calls do nothing.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // A long SMS arrives as several parts from one sender, so the address and timestamp of the
        // first part stand for the whole message.
        if (messages == null || messages.length == 0 || messages[0] == null) {
            return;
        }
        String sender = messages[0].getOriginatingAddress();
        TLog.i("SMSReceiver", "sms from:" + sender);
        PhoneNumberRecorder.getInstance(context).recordSmsNumber(sender, messages[0].getTimestampMillis());
        listener.onCallerEvent(2, sender);
    }
}
