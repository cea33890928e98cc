/*
 * Handles a tap on a push or alarm notification: it reads an action and a payload from the
 * launching intent, routes them, and finishes at once without showing anything. For each action it
 * checks whether the app's own task is on top. If not, it starts the welcome screen in a fresh
 * task and parks the payload in AppPrefs under a fixed key; if so, it opens the payload straight
 * away. The alarm, zone and notification-event actions each send a click statistic to
 * StatReporter.
 */
package com.tencent.gamehelper.XGPassThrough;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qqx5.supportjar.proxy.PX5GameActivity;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.ui.login.LoginActivity;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.utils.LoginCache;
import com.tencent.gamehelper.utils.LogUtil2;

import java.util.List;

import master.flame.danmaku.danmaku.util.ButtonHandler;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 从PendingIntent启动的Activity
 */
public class PendingIntentHandleActivity extends Activity {
    /**
     * Returns true only when the most recent task is rooted at the welcome, login or main screen.
     * After a failed login it returns false at once, so the payload is deferred instead of opened.
     */
    private boolean isAppRunning() {
        if(LoginCache.isLoginFailed()){
            return false;
        }
        // Resolving each screen to a ComponentName lets it be compared by equals with the task's
        // baseActivity.
        ComponentName top1 = new Intent(this, WelcomeActivity.class).resolveActivity(PendingIntentHandleActivity.this.getPackageManager());
        ComponentName top2 = new Intent(this, LoginActivity.class).resolveActivity(PendingIntentHandleActivity.this.getPackageManager());
        ComponentName top3 = new Intent(this, MainActivity.class).resolveActivity(PendingIntentHandleActivity.this.getPackageManager());

        ActivityManager mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for one task returns only the most recently active one, which is read as the
        // first list entry.
        List<ActivityManager.RunningTaskInfo> mTaskList = mActivityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo info1 = mTaskList.get(0);
        LogUtil2.e("", "info1.baseActivity = "+info1.baseActivity);
        if(info1.baseActivity.equals(top1)){
            return true;
        }
        if(info1.baseActivity.equals(top2)){
            return true;
        }
        if (info1.baseActivity.equals(top3)) {
            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil2.e("","PendingIntentHandleActivity onCreate");
        super.onCreate(savedInstanceState);
        // All launches are issued from here before finish ends the activity, so it never stays on
        // the back stack.
        handlePendingIntent(getIntent());
        finish();
    }

    private void handlePendingIntent(Intent intent) {
        // The action and the payload are string extras; gameId and messageId fall back to 0 when
        // absent.
        String pendingIntentAction = intent.getStringExtra("key_pendingintent_service_action");
        String url = intent.getStringExtra("key_pendingintent_service_intent");
        int gameId = intent.getIntExtra("gameId", 0);
        int messageId = intent.getIntExtra("key_pendingintent_activity_messageid", 0);

        // If either string is missing or empty, nothing is done at all.
        if(!TextUtils.isEmpty(pendingIntentAction) && !TextUtils.isEmpty(url)){
            // Rewrites a component under the fixed package to this app's package so the parsed
            // intent resolves here. For example, ";component=com.tencent.gamehelper/.Foo" becomes
            // ";component=" + getPackageName() + "/.Foo"; only the first occurrence is replaced.
            url = url.contains(";component=com.tencent.gamehelper/")? url.replaceFirst(";component=com.tencent.gamehelper/", ";component="+getPackageName()+"/"):url;
            if("ACTION_ALARMWEBVIEW".equals(pendingIntentAction)){
                if(!isAppRunning()){
                    LogUtil2.e("","APP IS NOT RUNNING");
                    Intent in = new Intent(PendingIntentHandleActivity.this, WelcomeActivity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(in);

                    // Stored for pickup once the app has started; the running branch clears the
                    // same key so an older stored payload is not replayed.
                    AppPrefs.getInstance().putString("alarmwebview_intent", url);
                }else {
                    LogUtil2.e("","APP IS RUNNING");
                    AppPrefs.getInstance().putString("alarmwebview_intent", "");
                    try {
                        // Here the payload is an intent URI; a parse or launch failure is only
                        // printed.
                        Intent in = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        startActivity(in);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Reported after either branch, so each handled alarm tap counts once.
                StatReporter.reportAlarmWebViewClick(gameId);

            }else if("ACTION_ZONE".equals(pendingIntentAction)){
                if(!isAppRunning()){
                    LogUtil2.e("","APP IS NOT RUNNING");
                    Intent in = new Intent(PendingIntentHandleActivity.this, WelcomeActivity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(in);

                    AppPrefs.getInstance().putString("alarmwebview_intent", url);
                }else {
                    LogUtil2.e("","APP IS RUNNING");
                    AppPrefs.getInstance().putString("alarmwebview_intent", "");
                    try {
                        Intent in = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        startActivity(in);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                StatReporter.reportZoneClick(gameId);

            } else if("ACTION_NOTIFICATION_EVENT".equals(pendingIntentAction)){
                // Reported before the running check, so the tap counts even when handling is
                // deferred.
                StatReporter.reportNotificationEventClick(messageId, gameId);

                if(!isAppRunning()){
                    LogUtil2.e("","APP IS NOT RUNNING");
                    Intent in = new Intent(PendingIntentHandleActivity.this, WelcomeActivity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(in);

                    // Here the payload is JSON text rather than an intent URI, and it is parked
                    // under its own key.
                    AppPrefs.getInstance().putString("handle_notification_event", url);
                }else {
                    LogUtil2.e("","APP IS RUNNING");
                    AppPrefs.getInstance().putString("handle_notification_event", "");
                    try {
                        final GameItem currGame = AccountMgr.getInstance().getCurrentGameInfo();

                        final JSONObject json = new JSONObject(url);
                        // A missing or non-positive "gameId" gives 0 or less, which falls back to
                        // the current game's id when one is set.
                        int newGameId = json.optInt("gameId");
                        if(newGameId <= 0 && currGame != null) {
                            newGameId = currGame.f_gameId;
                        }

                        final GameItem targetGame = GameManager.getInstance().getGameItemById(newGameId);
                        // If either game is unknown, the button is not handled.
                        if(targetGame == null || currGame == null) return;

                        // When the target game differs, the change-game broadcast goes out first
                        // and the button runs 1000 ms later on the main-looper handler. Otherwise
                        // the button runs at once.
                        if(newGameId != currGame.f_gameId) {
                            //切换游戏
                            Intent intent2 = new Intent("change_game_broadcast_action");
                            intent2.putExtra("key_change_current_game", targetGame.f_gameId);
                            sendBroadcast(intent2);

                            AppInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ButtonInfo buttonInfo = new ButtonInfo(json);
                                    ButtonHandler.handleButtonClick(PendingIntentHandleActivity.this, targetGame, buttonInfo);
                                }
                            }, 1000);
                        } else {
                            ButtonInfo buttonInfo = new ButtonInfo(json);
                            ButtonHandler.handleButtonClick(PendingIntentHandleActivity.this, targetGame, buttonInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if("ACTION_XUANWUPUSH".equals(pendingIntentAction)) {
                // Unlike isAppRunning, this scans up to 20 tasks for any task rooted at the main
                // screen, not just the top one.
                ComponentName top = new Intent(this, MainActivity.class).resolveActivity(PendingIntentHandleActivity.this.getPackageManager());

                boolean mainActivityRunning = false;
                ActivityManager mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> mTaskList = mActivityManager.getRunningTasks(20);

                for(ActivityManager.RunningTaskInfo taskInfo : mTaskList) {
                    if(taskInfo.baseActivity.equals(top)){//如果MainActivity已经启动了
                        mainActivityRunning = true;
                    }
                }

                // Three cases in order: the PX5 game flag is set, then the main screen is running
                // in some task, then neither. The first two broadcast a switch to game 10020 and
                // bring the matching screen forward.
                if(BaseActivity.sPX5GameActivityLaunch) {
                    Intent changeGameIntent = new Intent("change_game_broadcast_action");
                    changeGameIntent.putExtra("key_change_current_game", 10020);
                    sendBroadcast(changeGameIntent);

                    Intent in = new Intent(PendingIntentHandleActivity.this, PX5GameActivity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(in);
                } else if(mainActivityRunning){
                    Intent changeGameIntent = new Intent("change_game_broadcast_action");
                    changeGameIntent.putExtra("key_change_current_game", 10020);
                    sendBroadcast(changeGameIntent);

                    Intent in = new Intent(PendingIntentHandleActivity.this, MainActivity.class);
                    // The "from" extra marks this launch for the main screen.
                    in.putExtra("from", "PendingIntentHandleActivity2");
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(in);
                } else {
                    // The welcome screen starts only when the app's task is not on top, but the
                    // game id is stored under HANDLE_GAME_CHANGE either way instead of being
                    // broadcast.
                    if(!isAppRunning()) {//APP还没有启动
                        Intent in = new Intent(PendingIntentHandleActivity.this, WelcomeActivity.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(in);
                    }

                    AppPrefs.getInstance().putInt("HANDLE_GAME_CHANGE", 10020);
                }
            }
        }
    }
}
