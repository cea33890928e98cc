/*
 * Blocks notifications and, optionally, incoming calls while a chosen game is on top during a
 * battle. onStartCommand takes the game package and a battle state: entering (1) resets both
 * counters, leaving (2) shows a toast with the counts, and inBattle follows the state. While
 * inBattle is true and the game is on top, each posted notification is cancelled, and a ringing
 * call is ended through reflection when the preventCall preference is on; each successful block
 * adds to the counters the toast reports. The call-state listener is registered in onCreate and
 * removed in onDestroy.
 */
package com.tencent.gamehelper.service;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.utils.AccountUtil;

import java.lang.reflect.Method;

/**
 * 用于对战屏蔽通知的服务
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PreventService extends NotificationListenerService {

    /**
     * Kept across starts: only replaced when an intent carries the extra.
     */
    private String gamePackageName = null;
    /**
     * True only after a start with battleState 1; any other state, including the default 0, clears
     * it.
     */
    private boolean inBattle = false;

    private TelephonyManager telephonyManager = null;
    private PhoneStateListener phoneStateListener = null;
    // 进入游戏后，拦截的通知数量。
    private int interceptedNotifications = 0;
    // 进入游戏后，拦截的来电数量。
    private int interceptedCalls = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        inBattle = false;
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        phoneStateListener = new MyPhoneStateListener();
        // With LISTEN_CALL_STATE the system calls onCallStateChanged on each call state change;
        // onDestroy passes LISTEN_NONE with the same listener to stop this.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        Log.i("PreventService", "PreventService onCreate!");
    }

    @Override
    public void onDestroy() {
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getStringExtra("gamePackageName") != null) {
                gamePackageName = intent.getStringExtra("gamePackageName");
            }

            // 对战标志
            // 1: 进入游戏, 2: 离开游戏
            int battleState = intent.getIntExtra("battleState", 0);
            Log.i("PreventService", "gamePackageName:" + gamePackageName + ", battleState:" + battleState);

            // 进入游戏时重置数据
            if (battleState == 1) {
                // Counts start from zero at every battle entry, so the exit toast covers only the
                // latest battle.
                interceptedNotifications = 0;
                interceptedCalls = 0;
            } else if (battleState == 2) {
                // 退出游戏时显示拦截信息
                String text = "游戏中已拦截";
                // Example: 3 notifications and 1 call give "游戏中已拦截3条通知和1条来电"; with calls only the
                // "和" is left out, and with neither no toast is shown.
                if (interceptedNotifications > 0) {
                    text += interceptedNotifications + "条通知";
                }
                if (interceptedCalls > 0) {
                    if (interceptedNotifications > 0) {
                        text += "和";
                    }
                    text += interceptedCalls + "条来电";
                }

                if (interceptedNotifications > 0 || interceptedCalls > 0) {
                    Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                }
            }

            // Any state other than 1 ends the battle, including an intent without a battleState
            // extra.
            inBattle = battleState == 1 ? true : false;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Both checks must pass; the notification is cancelled by its package, tag and id and
        // counted.
        if (AccountUtil.isAppOnTop(this, gamePackageName) && inBattle) {
            cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
            interceptedNotifications++;
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

    private class MyPhoneStateListener extends android.telephony.PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // A call is ended only while ringing, with the game on top, a battle running
                    // and preventCall true; the preference defaults to false.
                    if (AccountUtil.isAppOnTop(PreventService.this, gamePackageName) && inBattle &&
                            AppPrefs.getInstance().getBoolean("preventCall", false)) {
                        rejectIncomingCall();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                default:
                    break;
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Looks up TelephonyManager's non-public getITelephony by reflection, makes it accessible,
     * invokes it on this service's manager and calls endCall on the result. The call counter rises
     * only when every step succeeds; any failure is logged as a warning and the call continues.
     */
    private void rejectIncomingCall() {
        try {
            Method getITelephonyMethod;
            Class<?>c = Class.forName("android.telephony.TelephonyManager");
            getITelephonyMethod = c.getDeclaredMethod("getITelephony", (Class[])null);
            getITelephonyMethod.setAccessible(true);
            ITelephony phoneService = (ITelephony) getITelephonyMethod.invoke(telephonyManager,(Object[])null);
            phoneService.endCall();
            interceptedCalls++;
        }
        catch(Exception e) {
            Log.w("PreventService", "Fail to answer ring call.", e);
        }
    }
}
