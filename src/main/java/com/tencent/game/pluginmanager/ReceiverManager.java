/*
 * Process-wide singleton that owns the SMS receiver and one PhoneListener and records whether each
 * is registered. Registering either one first unregisters an earlier registration, then registers
 * with the new CallerListener.
 */
package com.tencent.game.pluginmanager;

import android.content.Context;

import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.receiver.PhoneListener;
import com.tencent.game.pluginmanager.receiver.SMSReceiver;
import com.tencent.gamehelper.MainApplication;

public class ReceiverManager {

    private static ReceiverManager instance;
    /**
     * Set from the application context, so the singleton holds no activity.
     */
    private Context context;
    private boolean smsRegistered;
    private boolean phoneRegistered;
    /**
     * Created once with the manager and reused for every phone registration.
     */
    private PhoneListener phoneListener;

    private ReceiverManager(Context context) {
        this.context = context;
        phoneListener = new PhoneListener();
    }

    public static final synchronized ReceiverManager getInstance() {
        if (instance == null) {
            instance = new ReceiverManager(MainApplication.getAppContext());
        }
        return instance;
    }

    public void registSmsReceiver(ShieldManager.CallerListener listener) {
        TLog.i("ReceiverManager", "registSMSReceiver isSMSRegisted:" + smsRegistered);
        if (smsRegistered) {
            unregistSmsReceiver();
        }
        SMSReceiver.register(context, listener);
        smsRegistered = true;
    }

    public void unregistSmsReceiver() {
        TLog.i("ReceiverManager", " unregistSMSReceiver isSMSRegisted:" + smsRegistered);
        // Guarded by the flag, so a call when nothing is registered does nothing.
        if (smsRegistered) {
            SMSReceiver.unregister(context);
            smsRegistered = false;
        }
    }

    public void registPhoneReceiver(ShieldManager.CallerListener listener) {
        TLog.i("ReceiverManager", "registPhoneReceiver isPhoneRegisted:" + phoneRegistered);
        if (phoneRegistered) {
            unregistPhoneReceiver();
        }
        phoneListener.register(context, listener);
        phoneRegistered = true;
    }

    public void unregistPhoneReceiver() {
        TLog.i("ReceiverManager", "unregistPhoneReceiver isPhoneRegisted:" + phoneRegistered);
        // Calls unregister on the listener whatever the flag says, then clears the flag.
        phoneListener.unregister(context);
        phoneRegistered = false;
    }



}
