/*
 * Keeps the in-game shielding state. While a game runs, it registers SMS and phone receivers
 * according to two switches read from MultiProcessPref, and schedules a poll broadcast on the UI
 * looper. Callers reported with code 1 are queued in pendingCallers and shown in a notification.
 * After the game ends, a delayed message from setGameState shows the queue once more and clears
 * it. Poll callbacks check the game id and how long ago setLastGameId ran, and tear down the
 * receivers when the id differs or updates stop.
 */
package com.tencent.game.pluginmanager;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.tencent.common.util.UiHandler;
import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.notification.NotificationUtil;
import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.config.AppConfig;

import java.util.ArrayList;
import java.util.Properties;

public class ShieldManager {

    public interface CallerListener {

        void onCallerEvent(int code, String caller);
    }

    private ReceiverManager receiverManager = ReceiverManager.getInstance();
    /**
     * Callers queued during the game. It is never empty when showPhoneNotification runs, because
     * that method reads element 0.
     */
    private ArrayList<String> pendingCallers;
    /**
     * Time of the last setLastGameId call, compared with the current time by the timeout check in
     * onPollEventSend.
     */
    private long lastUpdateTime;


    private String lastGameId;
    private boolean inGame;
    private boolean shieldNotification;
    private boolean shieldPhone;

    /**
     * Shared by the SMS and phone registrations. Code 1 queues the caller and refreshes the
     * notification with notify set to false; other codes are ignored.
     */
    private CallerListener callListener = new CallerListener() {
        public void onCallerEvent(int code, String caller) {
            switch (code) {
            case 1:
                pendingCallers.add(caller);
                showPhoneNotification(false);
                break;

            default:
                break;
            }
        }
    };

    private static ShieldManager instance;

    private PendingIntent createCallIntent() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setType("vnd.android.cursor.dir/calls");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 10000 with FLAG_UPDATE_CURRENT keeps reusing one PendingIntent.
        return PendingIntent.getActivity(MainApplication.getAppContext(), 10000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * An earlier pending notify message is removed, so only the last state change within 2000 ms
     * leads to a check. When the message fires, the handler reads inGame, not the state stored in
     * msg.obj.
     */
    public void setGameState(boolean state) {
        TLog.i("ShieldManager", "setGameState:" + state);
        inGame = state;
        handler.removeMessages(MSG_SEND_NOTIFY);
        Message msg = handler.obtainMessage(MSG_SEND_NOTIFY);
        msg.obj = state;
        handler.sendMessageDelayed(msg, 2000L);
    }

    private void showPhoneNotification(boolean notify) {
        String selectNode;
        // With more than one caller, the text names the first caller and the total count;
        // otherwise it names the single caller. The name is wrapped in a red font tag, which
        // Html.fromHtml turns into styled text.
        if (pendingCallers.size() > 1) {
            selectNode =
                    String.format("\u6E38\u620F\u4E2D<font color='red'>%s</font>\u7B49%d\u4E2A\u8054\u7CFB\u4EBA\u6765\u7535, \u70B9\u51FB\u67E5\u770B", new Object[] {
                            pendingCallers.get(0), Integer.valueOf(pendingCallers.size())
                    });
        } else {
            selectNode =
                    String.format("\u6E38\u620F\u4E2D\u8054\u7CFB\u4EBA<font color='red'>%s</font>\u6765\u7535, \u70B9\u51FB\u67E5\u770B", new Object[] {
                        pendingCallers.get(0)
                    });
        }
        Spanned text = Html.fromHtml(selectNode);
        PendingIntent intent = createCallIntent();
        NotificationUtil.showNotificationWithOptions(MainApplication.getAppContext(), 10000, "\u6E38\u620F\u4E2D\u5C4F\u853D\u7535\u8BDD",
                text, null, null, intent, false, notify);
        StatReporter.report("PHONE_SHIELD_NOTIFY", new Properties());
    }

    private final Handler handler;
    private static final int MSG_SEND_NOTIFY = 1;

    private ShieldManager() {
        pendingCallers = new ArrayList<String>();
        // The handler runs on the UI looper, so notify checks, poll runnables and timeout checks
        // all run there.
        handler = new Handler(UiHandler.getInstance().getLooper()) {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_SEND_NOTIFY:
                    TLog.i("ShieldManager", "receive SEND_NOTIFY msg");
                    // Shows the queue only after the game has ended and at least one caller is
                    // queued. inGame is false inside this branch, so notify is passed as true, and
                    // the list is then cleared.
                    if (!inGame && !pendingCallers.isEmpty()) {
                        showPhoneNotification(inGame ? false : true);
                        pendingCallers.clear();
                    }
                    break;
                }
            }

        };
        // Empty means no game id has been recorded yet, which turns off the game id check in
        // onPollEventSend.
        lastGameId = "";
        refreshSettings();
    }

    private void refreshSettings() {
        shieldNotification = MultiProcessPref.getBoolean("shield_notification");
        shieldPhone = MultiProcessPref.getBoolean("shield_phone");
        TLog.i("ShieldManager", "refresh, shieldMsg:" + shieldNotification + ", shieldPhone:" + shieldPhone);
    }

    public static final synchronized ShieldManager getInstance() {
        if (instance == null) {
            instance = new ShieldManager();
        }
        return instance;
    }

    /**
     * Records the current game and a timestamp; recent calls keep the timeout check from tearing
     * down the receivers.
     */
    public synchronized void setLastGameId(String gameId) {
        lastGameId = gameId;
        lastUpdateTime = System.currentTimeMillis();
    }

    public void registReceiver( AlarmMgr.AlarmReson reason, String gameId) {
        TLog.i("ShieldManager", "registReceiver:" + reason + ", gameId:" + gameId + ", shieldMsg:" + shieldNotification +
                ", shieldPhone:" + shieldPhone + ", " + ProcessUtil.describeCurrentThread());
        if (shieldNotification) {
            receiverManager.registSmsReceiver(callListener);
        }
        if (shieldPhone) {
            receiverManager.registPhoneReceiver(callListener);
        }

        // A poll is scheduled only when at least one switch is on.
        if (shieldPhone || shieldNotification) {
            getInstance().schedulePollBroadcast(reason, gameId);
        }
    }

    public void unregistReceiver(AlarmMgr.AlarmReson reason, String gameId) {
        TLog.i("ShieldManager", "unregistReceiver reason:" + reason + ", gameId:" + gameId);
        // Both receivers are removed regardless of the switches, and then every pending handler
        // task is dropped.
        receiverManager.unregistSmsReceiver();
        receiverManager.unregistPhoneReceiver();
        getInstance().cancelPendingPolls(reason, gameId);
    }

    public synchronized void schedulePollBroadcast(final AlarmMgr.AlarmReson reason,final String gameId) {
        TLog.i("ShieldManager", "meableshieldMsg:" + shieldNotification + ", menableShieldPhone:" + shieldPhone);
        if (shieldNotification || shieldPhone) {
            // After pollInterval, sends the poll broadcast built by AlarmMgr for this game id.
            handler.postDelayed(new Runnable() {
                public void run() {
                    MainApplication.getAppContext().sendBroadcast(AlarmMgr.createPollIntent(gameId));
                }

            }, AlarmMgr.pollInterval);
        }
    }

    public synchronized void cancelPendingPolls(AlarmMgr.AlarmReson reason, String gameId) {
        // Removes every callback and message on the handler, not only poll runnables, so a pending
        // MSG_SEND_NOTIFY and a pending timeout check are dropped as well.
        handler.removeCallbacksAndMessages(null);
    }


    public synchronized void onShieldSwitchChanged() {
        refreshSettings();
        TLog.i("ShieldManager", "onShieldSwitchChanged, mInGame:" + inGame + ", cap_pic:" +
                MultiProcessPref.getBoolean("cap_game_event"));
        // Outside a game only the switches are refreshed. During a game the receivers are rebuilt
        // with the new switches for the last recorded game id.
        if (inGame) {
            unregistReceiver( AlarmMgr.AlarmReson.SWITCH_CHANGE, lastGameId);
            registReceiver( AlarmMgr.AlarmReson.SWITCH_CHANGE, lastGameId);
        }
    }


    public void onPollEventSend(final String gameId) {
        TLog.i("ShieldManager", "onPollEventSend, mLastGameId:" + lastGameId +
                ", gameId:" + gameId + ", lastUpdateTime:" + lastUpdateTime + ", polling app:" + ProcessUtil.getCallingPackageName());
        // A poll for a game id other than the recorded one tears down the receivers and returns.
        // With no recorded id, every poll passes this check.
        if (!TextUtils.isEmpty(lastGameId) && !lastGameId.equals(gameId)) {
            unregistReceiver(AlarmMgr.AlarmReson.POLL_GAME_OVER, gameId);
            TLog.i("ShieldManager", "gameId not equal, process maybe crashed and restart");
            return;
        }
        // Debug mode skips the timeout check entirely.
        if (AppConfig.debugMode) {
            TLog.i("ShieldManager", "debug mode, disable timeout detect, return");
            return;
        }
        handler.postDelayed(new Runnable() {
            public void run() {
                // One second after the poll, the receivers are torn down if setLastGameId has not
                // run for more than 5000 ms. Example: last update at t=0 and poll at t=4500 give a
                // check at t=5500, delta 5500, so shielding stops.
                long delta = System.currentTimeMillis() - lastUpdateTime;
                TLog.i("ShieldManager", "delta:" + delta);
                if (delta > 5000L) {
                    unregistReceiver(AlarmMgr.AlarmReson.TIME_OUT, gameId);
                }
            }

        }, 1000L);
    }
}
