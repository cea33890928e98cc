/*
 * A started service that shows live battle data for a game in a floating window. onStartCommand
 * records the game package, role ids and start time, and starts polling when the stored fetch mode
 * is 1; the broadcast receiver registered in onCreate handles pushed battle messages only when
 * that mode is 0. Both paths lead to fetchBattleInfo, whose reply stores the server's mode, stops
 * once the allowed time since game start has passed, and re-posts the request on the shared
 * handler while the server returns a retry delay; otherwise it hands the camp data to the window.
 * onDestroy unregisters the receiver and drops pending retries.
 */
package com.tencent.gamehelper.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SmobaBattleInfoScene;
import com.tencent.gamehelper.ui.account.GameIconRegistry;
import com.tencent.gamehelper.ui.window.BattleFloatWindow;
import com.tencent.gamehelper.ui.window.BattleWindowBase;
import com.tencent.gamehelper.ui.window.BattleWindowManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 该服务负责从服务器获取游戏数据并悬浮显示最新的游戏信息和赛况。
 */
public class HelperService extends Service {

    /**
     * Set to the service itself in onCreate; the fetch callback uses it to build the window
     * manager and window.
     */
    private Context context = null;

    /**
     * Both fields are overwritten on every onStartCommand that carries an intent, and become null
     * when the extras are absent; they are passed to the battle window each time data is shown.
     */
    private String gamePackageName = null;
    private long[] roleIds = null;

    /**
     * Both are created on the first reply that carries camp data and reused for later replies, so
     * the window is chosen by the first gameId that produced data.
     */
    private BattleWindowManager battleWindowManager = null;
    private BattleWindowBase battleWindow = null;

    /**
     * Retries are posted here; onDestroy clears all its pending callbacks, which ends any polling
     * chain.
     */
    private Handler handler = new Handler();
    private BroadcastReceiver battleInfoReceiver = new BroadcastReceiver() {
        // Acts only when the intent carries KEY_BATTLE_INFO and the stored getInfoType is 0; in
        // polling mode pushed messages are ignored. Text that is not a valid JSON object is logged
        // and dropped.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String battleInfo = intent.getStringExtra("KEY_BATTLE_INFO");
            if (battleInfo != null) {
                int infoType = AppPrefs.getInstance().getInt("getInfoType");
                Log.i("HelperService", "use server push message:" + (infoType == 0));
                if (infoType == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("KEY_BATTLE_INFO"));
                        handlePushMessage(jsonObject);
                    } catch (Exception e) {
                        Log.e("HelperService", "handle push message failed", e);
                    }
                }
            }

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        GameIconRegistry.registerIcons();

        // 低版本系统以前台服务方式运行
        if (Build.VERSION.SDK_INT < 18) {
            // Below API 18 the service goes foreground with a blank notification; from 18 to 23 it
            // first starts EmptyService and then goes foreground with the same id 1948; from 24 on
            // neither step runs.
            startForeground(1948, new Notification());
        } else if (Build.VERSION.SDK_INT < 24){
            Intent innerIntent = new Intent(this, EmptyService.class);
            startService(innerIntent);
            startForeground(1948, new Notification());
        }


        // Paired with unregisterReceiver in onDestroy, so the receiver lives as long as the
        // service.
        registerReceiver(battleInfoReceiver, new IntentFilter("BATTLENOTIFYACTION"));
        Log.i("HelperService", "HelperService onCreate.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            gamePackageName = intent.getStringExtra("gamePackageName");
            roleIds = intent.getLongArrayExtra("rolesId");
            if (gamePackageName != null && roleIds != null) {
                // Stored only when both package and role ids are present; fetchBattleInfo measures
                // its time window from this value.
                AppPrefs.getInstance().putLong("startGameTime", System.currentTimeMillis());
            }

            String openId = intent.getStringExtra("openId");
            int gameId = intent.getIntExtra("gameId", -1);
            // 由服务器返回的配置信息决定由服务器推送还是定时轮询获取对战数据。
            if (openId != null && gameId != -1 && AppPrefs.getInstance().getInt("getInfoType") == 1) {
                // Polling needs an openId, a gameId other than the -1 default and a stored mode of
                // 1; the first request starts with no battle id and retry count 0.
                fetchBattleInfo(gameId, null, openId, 0);
            }
            Log.i("HelperService", "onStartCommand, gamePackageName:" + gamePackageName + ", myRoleId:" + roleIds +
                    ", openId:" + openId + ", gameId:" + gameId);
        }

        // START_STICKY lets the system restart the service with a null intent, which the null
        // check above skips.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(battleInfoReceiver);
        handler.removeCallbacksAndMessages(null);
        Log.i("HelperService", "HelperService onDestroy.");
        super.onDestroy();
    }

    /**
     * 获取对战信息
     */
    private void fetchBattleInfo(final int gameId, final String battleId,
                                 final String openId, final int retryCount) {
        // retryCount grows by one on each scheduled re-send of the same request. A reply is used
        // only when flag and errCode are 0 and result is present; any exception while reading it
        // is printed and ends the chain without a further retry.
        SmobaBattleInfoScene smobaBattleInfoScene = new SmobaBattleInfoScene(gameId, battleId, openId, retryCount);
        smobaBattleInfoScene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(int flag, int errCode, String errMsg, JSONObject result, Object object) {
                if (flag == 0 && errCode == 0 && result != null) {
                    try {
                        JSONObject data = result.getJSONObject("data");
                        // 获取信息的方式：
                        // 0:Push的方式, 1:轮询的方式
                        int getInfoType = data.optInt("getBtType");
                        // Stored on every successful reply, so the server decides whether the next
                        // onStartCommand polls and whether the receiver acts on pushes.
                        AppPrefs.getInstance().putInt("getInfoType", getInfoType);
                        int timeSpan = data.optInt("timeSpan");
                        long startTime = AppPrefs.getInstance().getLong("startGameTime");
                        // 游戏启动后超过timeSpan秒时，不再轮询对战数据
                        if (System.currentTimeMillis() > startTime + (timeSpan * 1000)) {
                            // Example: timeSpan 600 and startGameTime T means replies after T +
                            // 600000 ms end here, before any retry is scheduled or the window is
                            // updated.
                            Log.i("HelperService", "Time's up! Don't show battle's info.");
                            return;
                        }

                        // 服务器返回对战数据获取间隔
                        int retryTime = data.optInt("retryTime");
                        // retryTime is used directly as the postDelayed delay in milliseconds; a
                        // positive value re-sends the request instead of showing data, while zero
                        // or a missing key shows the data in this reply.
                        if (retryTime > 0) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fetchBattleInfo(gameId, battleId, openId, retryCount + 1);
                                }
                            }, retryTime);
                        } else {
                            // getJSONArray throws when either key is missing, which sends this
                            // reply to the catch below without showing anything.
                            JSONArray camp1Info = data.getJSONArray("camp1");
                            JSONArray camp2Info = data.getJSONArray("camp2");
                            if (camp1Info != null && camp2Info != null) {

                                if (battleWindowManager == null) {
                                    battleWindowManager = new BattleWindowManager(context);
                                }

                                if (battleWindow == null) {
                                    battleWindow = createBattleWindow(gameId);
                                }

                                battleWindowManager.setWindow(battleWindow);
                                battleWindowManager.setEnabled(true);

                                battleWindowManager.setMode(4);

                                // 设置角色ID
                                battleWindow.setRoleIds(roleIds);
                                // 设置游戏包名
                                battleWindow.setGamePackageName(gamePackageName);
                                // 设置游戏数据
                                battleWindow.setBattleData(data);

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        NetSceneQueue.getInstance().add(smobaBattleInfoScene);
    }

    /**
     * 根据服务器推送消息获取对战数据。
     */
    private void handlePushMessage(JSONObject jsonObject) {
        // gameId is 0 when missing; battleId comes from the first element of param and stays null
        // without one. The request goes out without openId and with retry count 0.
        int gameId = jsonObject.optInt("gameId");

        String battleId = null;

        JSONArray jsonArray = jsonObject.optJSONArray("param");
        if (jsonArray != null && 0 < jsonArray.length()) {
            JSONObject param = jsonArray.optJSONObject(0);
            battleId = param.optString("battleId");
            param.optInt("battleState");
        }

        fetchBattleInfo(gameId, battleId, null, 0);
    }

    /**
     * Only gameId 20001 maps to a window, a BattleFloatWindow; every other id yields null.
     */
    private BattleWindowBase createBattleWindow(int gameId) {
        BattleWindowBase battleWindow = null;
        switch (gameId) {
            case 20001:
                battleWindow = new BattleFloatWindow(context);
                break;
            default:
                break;
        }

        return battleWindow;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i("HelperService", "onLowMemory!");
    }
}
