/*
 * Keeps ShieldManager and the accessibility service in step with whether a game is running, and
 * sends game start, event and settings data to StatReporter. start schedules one settings report
 * on a background thread that each instance owns. onGameState and onGameHeartbeat run the same
 * steps: a true flag registers shield receivers and a false flag unregisters them. onGameEvent
 * always marks the game as running. formatEventKey is a standalone helper that reorders a
 * pipe-separated code.
 */
package com.tencent.game.pluginmanager.event;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.AlarmMgr;
import com.tencent.game.pluginmanager.MultiProcessPref;
import com.tencent.game.pluginmanager.ShieldManager;
import com.tencent.game.pluginmanager.StatReporter;
import com.tencent.game.pluginmanager.accessibility.MyAccessibilityService;

import java.util.Properties;

public class BaseEventHandler implements EventHandler {
    /**
     * Bound to the looper of a HandlerThread started in the constructor, so every instance,
     * subclasses included, owns its own background thread for the delayed work posted in start.
     */
    protected Handler handler;
    public BaseEventHandler() {
        HandlerThread ht = new HandlerThread("EventHandler");
        ht.start();
        handler = new Handler(ht.getLooper());
    }

    @Override
    public void start() {
        // Runs once, 5000 ms after start, on the handler thread. Nothing is reported if
        // StatReporter is disabled at that moment, and each call to start posts another report.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (StatReporter.isEnabled()) {
                    boolean isCaptureOpen = MultiProcessPref.getBoolean("cap_game_event");
                    boolean isShieldNoti = MultiProcessPref.getBoolean("shield_notification");
                    boolean isShieldPhone = MultiProcessPref.getBoolean("shield_phone");
                    boolean isShieldSms = MultiProcessPref.getBoolean("shield_sms");
                    Properties prop = new Properties();
                    prop.setProperty("cap", Boolean.toString(isCaptureOpen));
                    prop.setProperty("app_noti", Boolean.toString(isShieldNoti));
                    prop.setProperty("phone", Boolean.toString(isShieldPhone));
                    prop.setProperty("sms", Boolean.toString(isShieldSms));
                    StatReporter.report("SDK_INT", prop);
                }
            }
        }, 5000);
    }

    @Override
    public void startCapture() {

    }

    @Override
    public void onGameState(String roleId, boolean started) {
        // The role id is stored on every call, whatever the flag. The boolean is treated as "game
        // running", and both state setters below get the same value after the receiver switch.
        ShieldManager.getInstance().setLastGameId(roleId);

        if (started) {
            ShieldManager.getInstance().registReceiver(AlarmMgr.AlarmReson.GAME_START, roleId);
        } else {
            ShieldManager.getInstance().unregistReceiver(AlarmMgr.AlarmReson.GAME_OVER, roleId);
        }
        ShieldManager.getInstance().setGameState(started);
        MyAccessibilityService.setGameState(started);
    }

    @Override
    public void onGameHeartbeat(String roleId, boolean started) {
        TLog.i("BaseEventHandler", "onGameHeatbeat, state:" + started);
        ShieldManager.getInstance().setLastGameId(roleId);
        if (started) {
            ShieldManager.getInstance().registReceiver(AlarmMgr.AlarmReson.GAME_START, roleId);
        } else {
            ShieldManager.getInstance().unregistReceiver(AlarmMgr.AlarmReson.GAME_OVER, roleId);
        }
        ShieldManager.getInstance().setGameState(started);
        MyAccessibilityService.setGameState(started);
    }

    @Override
    public void onGameEvent(String roleId, String desc, String time) {
        ShieldManager.getInstance().setLastGameId(roleId);
        // An event implies a game in progress, so shield and accessibility state are both forced
        // to true even when no start signal arrived.
        ShieldManager.getInstance().setGameState(true);
        MyAccessibilityService.setGameState(true);
        Properties prop = new Properties();
        prop.setProperty("eventName", "" + time);
        prop.setProperty("os_ver", "" + Build.VERSION.SDK_INT);
        StatReporter.report("GAME_EVENT", prop);
    }

    @Override
    public void onGameStart(String requestId, String result) {
        TLog.i("BaseEventHandler", "ongameStart:" + requestId + ", playersInfo:" + result);
        Properties prop = new Properties();
        // Records only whether the players string is empty, not its content; an empty result gives
        // "true".
        prop.setProperty("playersInfo", "" + TextUtils.isEmpty(result));
        prop.setProperty("gameId", "" + requestId);
        StatReporter.report("GAME_START", prop);
    }

    @Override
    public void onGameDestroy() {
        // Unregisters with the DESTROY reason and a null role id. Unlike the other callbacks, it
        // leaves the game state flags unchanged.
        ShieldManager.getInstance().unregistReceiver(AlarmMgr.AlarmReson.DESTROY, null);
    }

    /**
     * Turns "a|b|c" into "a_c_b", moving the third field to the middle. The third field is parsed
     * as a number when possible, so "x|y| 12 " gives "x_12_y". If parsing fails, the untrimmed
     * field is used, so "x|y|abc" gives "x_abc_y". Null or empty input, and input without exactly
     * three fields, comes back unchanged. Because split drops trailing empty fields, "x|y|" has
     * two fields and is returned as given.
     */
    public static String formatEventKey(String gamecode) {
        String secondKey = "";
        if(!TextUtils.isEmpty(gamecode)) {
            String[] gamecodeArray = gamecode.split("\\|");
            if(null != gamecodeArray && gamecodeArray.length == 3) {
                Long targetId = null;
                try {
                    targetId = Long.parseLong(gamecodeArray[2].trim());
                } catch (Throwable e) {
                }
                // intValue keeps the low 32 bits of the parsed long, so values beyond the int
                // range wrap; for example 4294967297 becomes 1.
                secondKey = targetId == null ? gamecodeArray[2] : targetId.intValue() + "";
                gamecode = String.format("%s_%s_%s", gamecodeArray[0], secondKey, gamecodeArray[1]);
            }
        }
        return gamecode;
    }
}
