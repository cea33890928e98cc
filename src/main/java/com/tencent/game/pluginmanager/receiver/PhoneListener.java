/*
 * Hangs up incoming calls while registered and reports each attempt. register first undoes any
 * earlier registration, then stores the caller's listener in a static field, attaches a
 * PhoneStateListener for call-state changes and registers a PHONE_STATE broadcast receiver. When a
 * call rings, the listener ends it through the hidden telephony service. If that works it tells
 * the stored callback; if not it posts a notification asking for call permission. It then records
 * the number and reports the result. register and unregister must run on the main thread of the
 * given context.
 */
package com.tencent.game.pluginmanager.receiver;

import android.content.Context;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.ShieldManager;
import com.tencent.game.pluginmanager.StatReporter;
import com.tencent.game.pluginmanager.notification.NotificationUtil;
import com.tencent.gamehelper.MainApplication;
import com.tencent.notification.PhoneNumberRecorder;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Properties;

public class PhoneListener {
    private PhoneStateReceiver stateReceiver;
    private ShieldPhoneStateListener stateListener;
    /**
     * Static so that the static nested listener can reach it; it holds the listener from the
     * latest register call, and unregister does not clear it.
     */
    private static ShieldManager.CallerListener callback;

    public void register(Context context, ShieldManager.CallerListener listener) {
        TLog.i("PhoneReceiver", "registerPhoneListener");
        // Throws IllegalStateException unless the call is on the context's main looper, before any
        // state changes.
        checkMainThread(context);
        // Clearing first keeps one listener and one receiver per PhoneListener, so a second
        // register does not handle each call twice.
        unregister(context);
        callback = listener;
        stateReceiver = new PhoneStateReceiver();
        stateListener = new ShieldPhoneStateListener();
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A PhoneStateListener built with no arguments sends its callbacks on the looper of the
        // thread that created it, here the main thread.
        manager.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        context.registerReceiver(stateReceiver, filter);
    }

    private void checkMainThread(Context context) {
        Looper looper = Looper.myLooper();
        if (looper == null || looper != context.getMainLooper()) {
            throw new IllegalStateException(
                    "calling this from your main thread");
        }
    }

    public void unregister(Context context) {
        TLog.i("PhoneReceiver", "unRegister phone:, stateListener:" + stateListener);
        checkMainThread(context);
        if (stateListener != null) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_NONE stops all callbacks to this listener.
            manager.listen(stateListener, ShieldPhoneStateListener.LISTEN_NONE);
        }
        stateListener = null;
        // unregisterReceiver throws if the receiver is not registered; the error is logged, and in
        // that case stateReceiver keeps its value.
        try {
            if (stateReceiver != null) {
                context.unregisterReceiver(stateReceiver);
                stateReceiver = null;
            }
        } catch (Throwable e) {
            TLog.e("PhoneReceiver", "", e);
        }
    }

    public static boolean endCall() {
        try {
            // Gets the raw telephony binder from the hidden ServiceManager and calls endCall on
            // the internal ITelephony interface. Any failure, such as a missing method or a
            // refused permission, is logged and returned as false.
            Method method = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
            IBinder binder = (IBinder) method.invoke(null, Context.TELEPHONY_SERVICE);
            ITelephony telephony = ITelephony.Stub.asInterface(binder);
            return telephony.endCall();
        } catch (Throwable e) {
            TLog.e("PhoneReceiver", "", e);
            return false;
        }

    }

    private static class ShieldPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    TLog.i("PhoneReceiver", "CALL_STATE_IDLE");
                    break;
                case TelephonyManager.CALL_STATE_RINGING: // 来电
                    // Hangs up first; the callback gets event 1 only if the hang-up worked, while
                    // a failure posts notification 1009, whose tap opens the app.
                    boolean stopResult = endCall();
                    TLog.e("PhoneReceiver",
                            "CALL_STATE_RINGING 来电号码是:"
                                    + incomingNumber + ", stopped:" + stopResult);
                    if(stopResult && PhoneListener.callback != null) {
                        PhoneListener.callback.onCallerEvent(1, incomingNumber);
                    }
                    if(!stopResult) {
                        NotificationUtil.showNotification(MainApplication.getAppContext(),
                                1009, "王者荣耀助手电话屏蔽",
                                "请在权限管理中给予王者荣耀助手拨打电话权限", null, null,
                                NotificationUtil.getLaunchPendingIntent(MainApplication.getAppContext()));
                    }
                    // The number is recorded and the result, device model and SDK level are
                    // reported whether or not the call was ended.
                    PhoneNumberRecorder.getInstance(MainApplication.getAppContext()).recordPhoneNumber(incomingNumber, new Date().getTime());
                    Properties properties = new Properties();
                    properties.setProperty("result", "" + stopResult);
                    properties.setProperty("model", "" + android.os.Build.MODEL);
                    properties.setProperty("os_ver", "" + android.os.Build.VERSION.SDK_INT);
                    StatReporter.report("PHONE_SHIELD_RESULT", properties);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    TLog.i("PhoneReceiver", "CALL_STATE_OFFHOOK");
                    break;
            }
        }
    }
}
