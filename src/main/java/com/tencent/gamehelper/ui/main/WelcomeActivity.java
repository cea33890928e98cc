/*
 * Runs the launch screen: shows a cached splash image, restores the saved login or sends the user
 * through LoginActivity, then waits for game and role data before opening MainActivity. onCreate
 * either takes the result of manualInitData and posts ON_INIT_GAME_AND_ROLE_SUCCESS, or calls
 * autoLogin, which picks ticket login, code login or the login screen from the stored account
 * type. Results from LoginActivity and GameSelectActivity come back through onActivityResult and
 * are routed by request code to handlers that store account info in AccountMgr and post
 * ON_PLATFORM_ACCOUNT_LOGIN. Init events arrive in eventProc, which chooses the current game and
 * role, queues push, offline-message and location work, and finally calls gotoMainWhenReady. The
 * steps share state through AppPrefs keys such as token, user_id, account_name and
 * g_last_login_account_type.
 */
package com.tencent.gamehelper.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.tencent.android.tpush.TCloudPushMgr;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.AddLocationScene;
import com.tencent.gamehelper.netscene.GameClockScene;
import com.tencent.gamehelper.netscene.GetUserInfoScene;
import com.tencent.gamehelper.netscene.LoginRequest;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OfflineGroupMessageScene;
import com.tencent.gamehelper.netscene.OfflineMessageScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.RoleFriendShipScene;
import com.tencent.gamehelper.netscene.SmobaAssistsScene;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService;
import com.tencent.gamehelper.ui.game.GameSelectActivity;
import com.tencent.gamehelper.ui.login.LoginActivity;
import com.tencent.gamehelper.utils.AlarmUtil;
import com.tencent.gamehelper.utils.BitmapUtils;
import com.tencent.gamehelper.utils.LocationHelper;
import com.tencent.gamehelper.utils.LogUtil2;
import com.tencent.gamehelper.utils.WebJumpUtil;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.honor_img.AuxiliaryConfig;
import com.tencent.mid.api.MidService;

import java.util.List;

import master.flame.danmaku.danmaku.util.ButtonHandler;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the listener for five event ids on its own EventCenter2; each of these ids
 * has a case in eventProc, and the registrations last until onDestroy.
 */
public class WelcomeActivity extends BaseActivity implements EventListener {
    /**
     * Public and static, so once onCreate has run it stays true for the rest of the process;
     * nothing in this class sets it back to false.
     */
    public static boolean isAppLaunched = false;
    /**
     * Request codes for startActivityForResult; onActivityResult compares against these four
     * values to route a returned result, so each must stay distinct.
     */
    private static int requestGameSelect = 1126;
    private static int requestLogin = 1127;
    private static int requestAuth = 1128;
    /**
     * Used whenever LoginActivity is opened from autoLogin or after a failed code login; its
     * result goes through handleLoginResult, which re-dispatches on the REQUEST_TYPE extra that
     * comes back.
     */
    private static int requestLoginFlow = 1129;
    /**
     * Created in onCreate and emptied in onDestroy, so onDestroy relies on onCreate having
     * assigned it.
     */
    private EventCenter2 eventCenter;
    /**
     * Captured when the instance is constructed, before onCreate runs; gotoMainWhenReady measures
     * how long the splash has been up from this moment.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Listener for the request built in loginWithWxCode. It switches to the UI thread, copies each
     * non-empty field of the response's data object into AppPrefs, then treats the login as an OK
     * auth result and opens the long connection. A failed request (flag not 0), or a server error
     * other than -30002 and -30003, restarts login through LoginActivity with REQUEST_TYPE 3 and
     * shows the login_exp toast. Those two codes, a null response and a missing data object leave
     * the screen as it is.
     */
    private OnNetEndListener initDataCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int flag, final int errCode, final String errMsg, final JSONObject responseJson, Object reqContext) {
            // The work is posted to the UI thread because it starts activities and shows toasts.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (flag == 0) {
                        if (errCode == 0) {
                            if (null != responseJson) {
                                JSONObject dataJson = responseJson.optJSONObject("data");
                                if (dataJson != null) {
                                    String t = dataJson.optString("token");
                                    String u = dataJson.optString("userId");
                                    String a = dataJson.optString("uin");
                                    String n = dataJson.optString("nickname");
                                    String a_t = dataJson.optString("accessToken");
                                    String r_t = dataJson.optString("refreshToken");
                                    String o = dataJson.optString("appOpenid");
                                    // Empty values are skipped, so a partial response does not
                                    // overwrite a field stored earlier.
                                    if (!TextUtils.isEmpty(t)) {
                                        AppPrefs.getInstance().putString("token", t);
                                    }
                                    if (!TextUtils.isEmpty(u)) {
                                        AppPrefs.getInstance().putString("user_id", u);
                                    }
                                    if (!TextUtils.isEmpty(a)) {
                                        AppPrefs.getInstance().putString("account_name", a);
                                    }
                                    if (!TextUtils.isEmpty(n)) {
                                        AppPrefs.getInstance().putString("nickname", n);
                                    }
                                    // The access token, refresh token and open id are stored per
                                    // account, keyed by the uin value a read from the same
                                    // response.
                                    if (!TextUtils.isEmpty(a_t)) {
                                        AppPrefs.getInstance().putAccessToken(a, a_t);
                                    }
                                    if (!TextUtils.isEmpty(r_t)) {
                                        AppPrefs.getInstance().putRefreshToken(a, r_t);
                                    }
                                    if (!TextUtils.isEmpty(o)) {
                                        AppPrefs.getInstance().putOpenId(a, o);
                                    }
                                    //微信登陆成功以后再处理拉取信息逻辑
                                    handleAuthResult(RESULT_OK, null);
                                    // Runs after handleAuthResult has stored the account in
                                    // AccountMgr and posted ON_PLATFORM_ACCOUNT_LOGIN.
                                    ClientLongConnectionService.startOpenConnection(AppInitializer.getInstance().getContext());
                                }
                            }
                        } else if (errCode != -30002 && errCode != -30003) {
                            Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                            loginIntent.putExtra("REQUEST_TYPE", 3);
                            startActivityForResult(loginIntent, requestLoginFlow);
                            showToast(getString(R.string.login_exp));
                        }
                    } else {
                        // A flag other than 0 means the request itself did not complete; it is
                        // handled the same way as a rejected login.
                        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                        loginIntent.putExtra("REQUEST_TYPE", 3);
                        startActivityForResult(loginIntent, requestLoginFlow);
                        showToast(getString(R.string.login_exp));
                    }
                }
            });
        }
    };
    private boolean isFirstStart;
    private boolean isNewStartDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        LogUtil2.debug("mid:" + MidService.getMid(this));
        isAppLaunched = true;
        // Registered ahead of the init work below, which is what leads to these events.
        eventCenter = new EventCenter2();
        eventCenter.registerListener(EventId.ON_UPDATE_GAME_AND_ROLE, this);
        eventCenter.registerListener(EventId.ON_INIT_GAME_AND_ROLE_FAILS, this);
        eventCenter.registerListener(EventId.ON_INIT_GAME_AND_ROLE_SUCCESS, this);
        eventCenter.registerListener(EventId.ON_GET_INIT_DATA_FROM_NET_SUCCESS, this);
        eventCenter.registerListener(EventId.ON_GET_INIT_DATA_FROM_NET_ERROR, this);

        setContentView(R.layout.welcome);
        // Read and then overwritten with false at once, so isFirstStart is true only on the first
        // onCreate where the key has never been written; the stats and error reports in this class
        // branch on it.
        isFirstStart = AppPrefs.getInstance().getBoolean("FIRST_START", true);
        AppPrefs.getInstance().putBoolean("FIRST_START", false);
        String startAppTime = AppPrefs.getInstance().getString("STARTAPP_TIME");
        // isNewStartDay becomes true when the stored STARTAPP_TIME differs from today's string
        // from AlarmUtil, including when it was never stored; this class only reads STARTAPP_TIME
        // and does not update it.
        if (!AlarmUtil.getTodayString().equals(startAppTime)) {
            isNewStartDay = true;
        }
        StatReporter.initStats();
        if (isFirstStart) {
            StatReporter.reportFirstStart();
        }
        showWelcomeLogo();
        //如果activity重建则不做重复的初始化逻辑
        if (savedInstanceState == null) {
            // Passed to manualInitData; on a successful response it refreshes init data from the
            // network with the argument false, whereas the ON_UPDATE_GAME_AND_ROLE case in
            // eventProc passes true.
            OnNetEndListener callBack = new OnNetEndListener() {
                @Override
                public void onNetEnd(int flag, int errCode, String errMsg, JSONObject responseJson, Object reqContext) {
                    if (flag == 0 && errCode == 0) {
                        RoleManager.getInstance().updateInitDataFromNet(false);
                    }
                }
            };
            // Local data is tried only when the stored CURRENT_VERSION equals the running app's
            // version code; after a version change manualResult stays false and the code goes
            // straight to autoLogin.
            int version = AppPrefs.getInstance().getInt("CURRENT_VERSION");
            boolean manualResult = false;
            if (version == DeviceInfo.getInstance().getAppVersionCode()) {
                //从本地数据中初始化用户的信息
                manualResult = manualInitData(callBack, false);
            }
            // When manualInitData reports success, ON_INIT_GAME_AND_ROLE_SUCCESS is posted at once
            // without any login request; otherwise autoLogin decides how to sign in.
            if (manualResult) {
                Log.e("test", "manualInitData true");
                EventCenter.getInstance().postEvent(EventId.ON_INIT_GAME_AND_ROLE_SUCCESS, null);
            } else {
                Log.e("test", "manualInitData false");
                autoLogin();
            }
        }
        // Called on every onCreate, including when the activity is recreated, unlike the init
        // block above.
        handleSchemeIntent();
    }

    /**
     * Afterwards the key holds the full URI string when the launch came through a
     * tencentgamehelper URI, and is absent otherwise.
     */
    private void handleSchemeIntent() {
        // 首先移除上一次保存的配置信息,防止一次性使用干扰下一次
        AppPrefs.getInstance().remove("KEY_START_APP_FROM_BROWSWER_CONFIG");
        Uri intentData = getIntent().getData();
        // Only the scheme is compared; host, path and query are stored as they are.
        if (null != intentData && "tencentgamehelper".equals(intentData.getScheme())) {
            AppPrefs.getInstance().putString("KEY_START_APP_FROM_BROWSWER_CONFIG", intentData.toString());
        }
    }

    /**
     * Sets a CHATROOM_OFFLINE_MESSAGE_ flag to true for the role id of every chat-room
     * relationship; a null list writes nothing. Called from the init-success case before
     * OfflineMessageScene is queued.
     */
    private void saveChatRoomOfflineFlags() {
        List<RoleFriendShip> chatroomShipList = RoleFriendShipManager.getInstance().getAllChatRoomShip();
        if (chatroomShipList != null) {
            for (RoleFriendShip roleFriendShip : chatroomShipList) {
                AppPrefs.getInstance().putBoolean("CHATROOM_OFFLINE_MESSAGE_" + roleFriendShip.f_roleId, true);
            }
        }
    }

    /**
     * Shows the cached splash bitmap only when both the bitmap and its stored JSON exist;
     * otherwise the ImageView is left unchanged. A tap builds a ButtonInfo from that JSON and
     * hands it to ButtonHandler with the currently selected game; nothing happens if that game id
     * has no stored GameItem, and any exception while parsing or handling is printed and
     * swallowed.
     */
    private void showWelcomeLogo() {
        // The path is a plain concatenation, with no separator added between the cache directory
        // and the file name.
        Bitmap bitmap = BitmapUtils.loadBitmap(AppInitializer.getInstance().getContext().getCacheDir().getAbsolutePath() + AppConfig.splashScreenFileName);
        final String splashJson = AppPrefs.getInstance().getString(AppPrefs.splashScreenJsonKey);
        if (bitmap != null && !TextUtils.isEmpty(splashJson)) {
            ImageView welcomeLogo = (ImageView)findViewById(R.id.tgt_id_welcome_logo);
            welcomeLogo.setImageBitmap(bitmap);
            welcomeLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ButtonInfo buttonInfo = new ButtonInfo(splashJson);
                        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
                        GameItem gameItem = GameStorage.getInstance().getItemByGameId(gameId);
                        if (gameItem != null) {
                            ButtonHandler.handleButtonClick(WelcomeActivity.this, gameItem, buttonInfo);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Chooses the login path from g_last_login_account_type: 1 goes to ticket login, 2 to the
     * code-based login, and any other value waits 500 ms before deciding. In that delayed case a
     * stored account_name without a LOGIN_STATE_FAILURE_ flag is promoted to type 1 and logged in
     * by ticket; otherwise LoginActivity opens under requestLoginFlow with REQUEST_TYPE 1 when
     * isGameIdInRange is true and 3 when it is false.
     */
    private void autoLogin() {
        int accountType = AppPrefs.getInstance().getInt("g_last_login_account_type");
        if (accountType == 1) {
            loginWithTicket();
        } else if (accountType == 2) {
            loginWithWxCode(false);
        } else {
            AppInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String accountName = AppPrefs.getInstance().getString("account_name");
                    if (!TextUtils.isEmpty(accountName) && !AppPrefs.getInstance().getBoolean("LOGIN_STATE_FAILURE_" + accountName, false)) {
                        // Writing type 1 here makes the next launch take the ticket branch
                        // directly, without the delay.
                        AppPrefs.getInstance().putInt("g_last_login_account_type", 1);
                        loginWithTicket();
                    } else {
                        if (AppInitializer.getInstance().isGameIdInRange()) {
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            intent.putExtra("REQUEST_TYPE", 1);
                            startActivityForResult(intent, requestLoginFlow);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            intent.putExtra("REQUEST_TYPE", 3);
                            startActivityForResult(intent, requestLoginFlow);
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * Sends a LoginRequest only when token, user_id, account_name and a local ticket all exist,
     * the wtlogin helper reports an A1 for the account, and the account has no
     * LOGIN_STATE_FAILURE_ flag; any missing piece calls goToLogin instead. On success the
     * response's token and userId refresh AppPrefs, a PlatformAccountInfo with loginType 1 is
     * built with the nickname from WloginSimpleInfo, ON_PLATFORM_ACCOUNT_LOGIN is posted and the
     * long connection is opened.
     */
    private void loginWithTicket() {
        String token = AppPrefs.getInstance().getString("token");
        String userId = AppPrefs.getInstance().getString("user_id");
        final String accountName = AppPrefs.getInstance().getString("account_name");
        Ticket wloginTicket = null;
        // For a null name getLocalTicket is skipped and wloginTicket stays null, which the check
        // below turns into goToLogin.
        if (null != accountName) {
            wloginTicket = AppPrefs.getInstance().getLocalTicket(accountName, 64);
        }
        WtloginHelper mWtloginHelper = new WtloginHelper(this);
        // The checks run left to right and stop at the first true one, so IsUserHaveA1 is only
        // reached once the account name is known to be non-empty.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(accountName)
                || null == wloginTicket || !mWtloginHelper.IsUserHaveA1(accountName, 1600000018L)) {
            goToLogin();
        } else {
            // Reads account_name again instead of using accountName; both come from the same key.
            if (AppPrefs.getInstance().getBoolean("LOGIN_STATE_FAILURE_" + AppPrefs.getInstance().getString("account_name"), false)) {
                goToLogin();
            } else {
                LoginRequest loginRequest = new LoginRequest(false);
                loginRequest.setListener(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(final int flag, final int errCode, final String errMsg, final JSONObject data, Object reqContext) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (flag == 0) {
                                    if (errCode == 0) {
                                        JSONObject responseJson = data.optJSONObject("data");
                                        if (null != responseJson) {
                                            String t = responseJson.optString("token");
                                            String u = responseJson.optString("userId");
                                            //刷新token
                                            AppPrefs.getInstance().putString("token", t);
                                            // token and userId are written as received, without
                                            // the empty checks that initDataCallback applies.
                                            AppPrefs.getInstance().putString("user_id", u);
                                            // Recording type 1 keeps autoLogin on the ticket path
                                            // for the next launch.
                                            AppPrefs.getInstance().putInt("g_last_login_account_type", 1);
                                            WtloginHelper mWtloginHelper = new WtloginHelper(WelcomeActivity.this.getApplicationContext());
                                            WloginSimpleInfo simpleInfo = new WloginSimpleInfo();
                                            mWtloginHelper.GetBasicUserInfo(accountName, simpleInfo);
                                            AccountMgr.PlatformAccountInfo accountInfoLocal = new AccountMgr.PlatformAccountInfo();
                                            accountInfoLocal.isLogin = true;
                                            accountInfoLocal.token = t;
                                            accountInfoLocal.uin = accountName;
                                            accountInfoLocal.userId = u;
                                            accountInfoLocal.loginType = 1;
                                            // A null _nick becomes an empty nickname.
                                            accountInfoLocal.nickName = simpleInfo._nick == null ? "" : new String(simpleInfo._nick);
                                            AccountMgr.getInstance().setPlatformAccountInfo(accountInfoLocal);
                                            EventCenter.getInstance().postEvent(EventId.ON_PLATFORM_ACCOUNT_LOGIN, null);
                                            ClientLongConnectionService.startOpenConnection(AppInitializer.getInstance().getContext());
                                        }
                                    } else if (errCode != -30002 && errCode != -30003) {
                                        goToLogin();
                                        StatReporter.reportError(flag, errCode, "调用登录接口失败：" + errMsg, data);
                                        if (isFirstStart) {
                                            StatReporter.reportFirstStartError(flag, errCode, "调用登录接口失败：" + errMsg, data);
                                        }
                                        if (isNewStartDay) {
                                            StatReporter.reportNewDayError(flag, errCode, "调用登录接口失败：" + errMsg, data);
                                        }
                                    }
                                } else {
                                    goToLogin();
                                    StatReporter.reportError(flag, errCode, "调用登录接口失败：" + errMsg, data);
                                    if (isFirstStart) {
                                        StatReporter.reportFirstStartError(flag, errCode, "调用登录接口失败：" + errMsg, data);
                                    }
                                    if (isNewStartDay) {
                                        StatReporter.reportNewDayError(flag, errCode, "调用登录接口失败：" + errMsg, data);
                                    }
                                }
                            }
                        });
                    }
                });
                // The listener above runs when the queued request ends and switches to the UI
                // thread itself.
                NetSceneQueue.getInstance().addScene(loginRequest);
            }
        }
    }

    /**
     * Builds a new LoginRequest from the stored WX_AUTH_CODE and routes the reply to
     * initDataCallback; isRefresh is passed through to the request, and autoLogin passes false.
     */
    private void loginWithWxCode(boolean isRefresh) {
        String code = AppPrefs.getInstance().getString("WX_AUTH_CODE");
        LoginRequest loginRequest = new LoginRequest(code, isRefresh);
        loginRequest.setListener(initDataCallback);
        NetSceneQueue.getInstance().addScene(loginRequest);
    }

    @Override
    protected void onDestroy() {
        // Only the listeners registered on this instance's EventCenter2 are removed; scenes
        // already queued with listeners that point at this activity are not touched here.
        eventCenter.unregisterAll();
        super.onDestroy();
    }

    @Override
    public void eventProc(EventId eventId, Object eventData) {
        switch (eventId) {
            case ON_UPDATE_GAME_AND_ROLE: {
                //更新游戏列表和角色列表
                RoleManager.getInstance().updateInitDataFromNet(true);
                break;
            }
            case ON_INIT_GAME_AND_ROLE_FAILS: {
                //初始化游戏和角色失败，这里做数据清除
                RoleStorage.getInstance().delAll();
                GameStorage.getInstance().delAll();
                //立即用后台数据重新初始化
                RoleManager.getInstance().getInitDataFromNet();
                //初始化成员备注就直接发起网络请求
                RoleManager.getInstance().getRemarksFromNet();
                break;
            }
            case ON_GET_INIT_DATA_FROM_NET_ERROR: {
                // The toast is shown and the activity finished before the reports are sent; each
                // report carries flag and code 0 and no response body.
                showToastAndFinish("拉取初始化信息失败，请稍后再打开app尝试");
                org.json.JSONObject responseDetail = null;
                StatReporter.reportError(0, 0, "拉取初始化信息失败", responseDetail);
                if (isFirstStart) {
                    StatReporter.reportFirstStartError(0, 0, "拉取初始化信息失败", responseDetail);
                }
                if (isNewStartDay) {
                    StatReporter.reportNewDayError(0, 0, "拉取初始化信息失败", responseDetail);
                }
                break;
            }
            case ON_GET_INIT_DATA_FROM_NET_SUCCESS: {
                //拉取游戏圈成功
                List<GameItem> gameItemList = GameManager.getInstance().getSelectedGameList();
                if (null != gameItemList && gameItemList.size() > 0) {
                    int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
                    GameItem gameItemCurrent = null;
                    // The loop keeps the last item whose f_gameId equals the saved id; if none
                    // matches, the first item is used. Example: saved id 5 with games [3, 5, 7]
                    // picks 5, while saved id 9 picks 3.
                    for (GameItem item : gameItemList) {
                        gameItemCurrent = item.f_gameId == gameId ? item : gameItemCurrent;
                    }
                    if (null == gameItemCurrent) {
                        gameItemCurrent = gameItemList.get(0);
                    }
                    AccountMgr.getInstance().setCurrentGame(gameItemCurrent.f_gameId, false);
                    Role roleInfo = null;
                    // A role is looked for only in games with f_chat set; otherwise roleInfo stays
                    // null and setCurrentRole receives null.
                    if (gameItemCurrent.f_chat) {
                        List<Role> userRoleList = RoleManager.getInstance().getRolesByGameId(gameItemCurrent.f_gameId);
                        if (null != userRoleList && userRoleList.size() > 0) {
                            Role mainRole = null;
                            // The first role with f_receive 1 is taken, then replaced by the last
                            // role that is both main and has f_receive 1. Example: roles A
                            // (receive 1), B (main, receive 0), C (main, receive 1) give C; if no
                            // role has f_receive 1, the result is null.
                            for (Role role : userRoleList) {
                                if (role.f_receive == 1) {
                                    mainRole = role;
                                    break;
                                }
                            }
                            for (Role role : userRoleList) {
                                if (role.f_isMainRole && role.f_receive == 1) {
                                    mainRole = role;
                                }
                            }
                            roleInfo = mainRole;
                        }
                    }
                    AccountMgr.getInstance().setCurrentRole(roleInfo, false);
                    EventCenter.getInstance().postEvent(EventId.ON_INIT_GAME_AND_ROLE_SUCCESS, null);
                } else {
                    // waitingGameSelect is set only in selectGame and never cleared, so an empty
                    // list after returning from game selection ends the activity instead of
                    // reopening the picker.
                    if (waitingGameSelect) {
                        showToastAndFinish("游戏添加失败，请稍后再打开app尝试");
                    } else {
                        selectGame();
                    }
                }
                break;
            }
            case ON_INIT_GAME_AND_ROLE_SUCCESS : {
                //角色初始化成功，跳转至主页
                WebJumpUtil.prepareWebJump();
                saveChatRoomOfflineFlags();
                // Registers push with the userId of the platform account currently held in
                // AccountMgr.
                AppInitializer.getInstance().initXGPush(getApplication(), AccountMgr.getInstance()
                    .getPlatformAccountInfo().userId);
                AppInitializer.getInstance().registerMiPush();
                //腾讯推送初始化
                TCloudPushMgr.getInstance().regAndLoginTCloudPush();
                //拉取离线消息：好友消息，以及角色关系同步后当前游戏的群消息（会话按关系找到群）
                NetSceneQueue.getInstance().addScene(new OfflineMessageScene());
                final GameItem currentGame = AccountMgr.getInstance().getCurrentGameInfo();
                Role currentRole = AccountMgr.getInstance().getCurrentRole();
                // Group offline messages follow the relationship sync: OfflineGroupMessageScene is
                // queued from the RoleFriendShipScene listener whatever its result, starting after
                // the highest message id already stored. Without both a current game and a current
                // role neither request is made.
                if (currentGame != null && currentRole != null) {
                    RoleFriendShipScene ships = new RoleFriendShipScene(currentRole);
                    ships.setListener(new OnNetEndListener() {
                        @Override
                        public void onNetEnd(int flag, int errCode, String errMsg, JSONObject data, Object reqContext) {
                            NetSceneQueue.getInstance().addScene(new OfflineGroupMessageScene(currentGame.f_gameId, MsgStorage.getInstance().getMaxMsgId()));
                        }
                    });
                    NetSceneQueue.getInstance().addScene(ships);
                }
                //初始化位置信息以后上报服务端
                AppContact contact = AppContactManager.getInstance().getMySelfContact();
                // reportLocation runs when GetUserInfoScene ends, whatever its result, and reads
                // f_location from the self contact at that moment.
                if (contact != null) {
                    GetUserInfoScene scene = new GetUserInfoScene(contact.f_userId);
                    scene.setListener(new OnNetEndListener() {
                        @Override
                        public void onNetEnd(int flag, int errCode, String errMsg, JSONObject data, Object reqContext) {
                            reportLocation();
                        }
                    });
                    NetSceneQueue.getInstance().addScene(scene);
                    // firstLogin is cleared before the fetches, so clock reminders and battle info
                    // are requested only on the first pass through this case that has a self
                    // contact; afterwards the flag stays false.
                    if (AppPrefs.getInstance().getBoolean("firstLogin", true)) {
                        AppPrefs.getInstance().putBoolean("firstLogin", false);
                        //拉取事件列表
                        loadClockReminders(contact.f_userId);
                        //拉取战绩
                        GameItem curGameItem = AccountMgr.getInstance().getCurrentGameInfo();
                        if (curGameItem != null) {
                            loadBattleInfo(curGameItem.f_gameId, AccountMgr.getInstance()
                                    .getPlatformAccountInfo().userId);
                        }
                    }
                }
                // Called right after queuing the requests above; it does not wait for any of them
                // to finish.
                gotoMainWhenReady();
                break;
            }
        }
    }

    /**
     * Schedules one alarm per object in the response's data array. time and deadline from the
     * server are multiplied by 1000 before scheduling, so time 90 is passed as 90000. Array
     * entries that are not objects are skipped, and fields missing from an object fall back to the
     * defaults of optLong, optInt and optString.
     */
    private void loadClockReminders(long accountId) {
        GameClockScene scene = new GameClockScene(accountId);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int flag, int errCode, String errMsg, JSONObject responseJson, Object reqContext) {
                if (flag == 0 && errCode == 0) {
                    JSONArray array = responseJson.optJSONArray("data");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                long clockId = object.optLong("clockId");
                                long time = object.optLong("time");
                                long deadline = object.optLong("deadline");
                                int type = object.optInt("type");
                                String title = object.optString("title");
                                String content = object.optString("content");
                                String url = object.optString("url");
                                AlarmUtil.scheduleAlarm(WelcomeActivity.this, clockId, time * 1000, deadline * 1000, type, title, content, url, false);
                            }
                        }
                    }
                }
            }
        });
        NetSceneQueue.getInstance().addScene(scene);
    }

    /**
     * 获取战绩
     */
    private void loadBattleInfo(int gameId, String openId) {
        // Called with the platform userId as openId. A successful response with a data object
        // stores two settings: game_player_info is true when isHideBattle is 0 and false for any
        // other value, and getBtType is saved under the getInfoType key. Example: isHideBattle 1
        // stores false.
        SmobaAssistsScene assistsScene = new SmobaAssistsScene(gameId, openId);
        assistsScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int flag, int errCode, String errMsg, JSONObject responseJson, Object reqContext) {
                if (flag == 0 && errCode == 0) {
                    if (null != responseJson) {
                        JSONObject data = responseJson.optJSONObject("data");
                        if (data != null) {
                            int isHideBattle = data.optInt("isHideBattle");
                            AuxiliaryConfig.putConfigFlag(WelcomeActivity.this,
                                    "game_player_info", (isHideBattle == 0 ? true : false));
                            int getInfoType = data.optInt("getBtType");
                            AppPrefs.getInstance().putInt("getInfoType", getInfoType);
                        }
                    }
                }
            }
        });
        NetSceneQueue.getInstance().addScene(assistsScene);
    }

    /**
     * Set by selectGame; eventProc checks it so that an empty game list after GameSelectActivity
     * returns ends the activity instead of opening the picker again.
     */
    private boolean waitingGameSelect = false;

    /**
     * Its result comes back to onActivityResult under requestGameSelect, where RESULT_OK refetches
     * init data.
     */
    private void selectGame() {
        waitingGameSelect = true;
        Intent intent = new Intent(this, GameSelectActivity.class);
        startActivityForResult(intent, requestGameSelect);
    }

    /**
     * Keeps the splash up for at least 1000 ms from construction: an elapsed time of 300 ms gives
     * a 700 ms delay, while 1500 ms posts at once. The runnable opens MainActivity only when the
     * current account has no LOGIN_STATE_FAILURE_ flag, but it finishes this activity and reports
     * main-opened stats in both cases.
     */
    private void gotoMainWhenReady() {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                if (!AppPrefs.getInstance().getBoolean("LOGIN_STATE_FAILURE_" + AppPrefs.getInstance().getString("account_name"), false)) {
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    intent.putExtra("from", "WelcomeActivity2");
                    startActivity(intent);
                }
                finish();
                StatReporter.reportMainOpened();
                if (isFirstStart) {
                    StatReporter.reportFirstMainOpened();
                }
            }
        };
        //游戏圈初始化完成启动主界面实现
        long curTime = System.currentTimeMillis();
        if (curTime - startTime >= 1000) {
            // Even with no delay the runnable is posted rather than run inline, so it runs on the
            // main thread in a later message, not inside the current call.
            new Handler(Looper.getMainLooper()).post(r);
        } else {
            long delay = 1000 - (curTime - startTime);
            new Handler(Looper.getMainLooper()).postDelayed(r, delay);
        }
    }

    /**
     * Requests a location only when the self contact has f_location equal to 1; a successful fix
     * is queued as an AddLocationScene, and a failure does nothing.
     */
    private void reportLocation() {
        AppContact contact = AppContactManager.getInstance().getMySelfContact();
        if (contact != null && contact.f_location == 1) {
            LocationHelper helper = new LocationHelper(this);
            helper.requestLocation(new LocationHelper.LocationCallback() {
                @Override
                public void onLocationSuccess(double latitude, double longitude) {
                    AddLocationScene scene = new AddLocationScene(latitude, longitude);
                    NetSceneQueue.getInstance().addScene(scene);
                }

                @Override
                public void onLocationFailed() {

                }
            });
        }
    }

    /**
     * Opens LoginActivity with REQUEST_TYPE 1 under requestLogin, whose result goes straight to
     * handlePlatformLoginResult rather than through handleLoginResult.
     */
    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("REQUEST_TYPE", 1);
        startActivityForResult(intent, requestLogin);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestGameSelect) {
            if (resultCode == RESULT_OK) {
                RoleManager.getInstance().getInitDataFromNet();
            } else {
                showToastAndFinish("游戏添加失败，请稍后再打开app尝试");
                org.json.JSONObject responseDetail = null;
                StatReporter.reportError(0, 0, "用户首次游戏添加失败", responseDetail);
                if (isFirstStart) {
                    StatReporter.reportFirstStartError(0, 0, "用户首次游戏添加失败", responseDetail);
                }
                if (isNewStartDay) {
                    StatReporter.reportNewDayError(0, 0, "用户首次游戏添加失败", responseDetail);
                }
            }
        } else if (requestCode == requestLogin) {
            handlePlatformLoginResult(resultCode, data);
        } else if (requestCode == requestAuth) {
            handleAuthResult(resultCode, data);
        } else if (requestCode == requestLoginFlow) {
            handleLoginResult(resultCode, data);
        }
        // super is called after the routing, so the base class sees every result as well.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the message through TGTToast, then finishes; callers send their stat reports after
     * this returns.
     */
    private void showToastAndFinish(String toastMsg) {
        TGTToast.showToast(this, toastMsg, 1);
        finish();
    }

    /**
     * On RESULT_OK it reads the token, uin, userId and nickName extras from the returned Intent,
     * which must not be null, into a PlatformAccountInfo with loginType 1, saves type 1 for
     * autoLogin and posts ON_PLATFORM_ACCOUNT_LOGIN. A cancel finishes the activity with error
     * reports only; any other result code also shows a failure toast.
     */
    private void handlePlatformLoginResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // 登录成功
            AccountMgr.PlatformAccountInfo accountInfo = new AccountMgr.PlatformAccountInfo();
            accountInfo.isLogin = true;
            accountInfo.token = data.getStringExtra("token");
            accountInfo.uin = data.getStringExtra("uin");
            accountInfo.userId = data.getStringExtra("userId");
            accountInfo.nickName = data.getStringExtra("nickName");
            accountInfo.loginType = 1;
            AccountMgr.getInstance().setPlatformAccountInfo(accountInfo);
            AppPrefs.getInstance().putInt("g_last_login_account_type", 1);
            EventCenter.getInstance().postEvent(EventId.ON_PLATFORM_ACCOUNT_LOGIN, null);
        } else if (resultCode == RESULT_CANCELED) {
            finish();
            org.json.JSONObject responseDetail = null;
            StatReporter.reportError(0, 0, "用户登录失败", responseDetail);
            if (isFirstStart) {
                StatReporter.reportFirstStartError(0, 0, "用户登录失败", responseDetail);
            }
            if (isNewStartDay) {
                StatReporter.reportNewDayError(0, 0, "用户登录失败", responseDetail);
            }
        } else {
            showToastAndFinish("登陆失败，请稍后重试");
            org.json.JSONObject responseDetail = null;
            StatReporter.reportError(0, 0, "用户登录失败", responseDetail);
            if (isFirstStart) {
                StatReporter.reportFirstStartError(0, 0, "用户登录失败", responseDetail);
            }
            if (isNewStartDay) {
                StatReporter.reportNewDayError(0, 0, "用户登录失败", responseDetail);
            }
        }
    }

    /**
     * Builds a loginType 2 account from values already in AppPrefs rather than from the Intent, so
     * data may be null, as when initDataCallback calls it. It saves type 2 for autoLogin, posts
     * ON_PLATFORM_ACCOUNT_LOGIN and clears the failure flag for this uin; a cancel finishes the
     * activity, and other result codes do nothing.
     */
    private void handleAuthResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            AccountMgr.PlatformAccountInfo accountInfo = new AccountMgr.PlatformAccountInfo();
            accountInfo.isLogin = true;
            accountInfo.loginType = 2;
            accountInfo.token = AppPrefs.getInstance().getString("token");
            accountInfo.userId = AppPrefs.getInstance().getString("user_id");
            accountInfo.uin = AppPrefs.getInstance().getString("account_name");
            accountInfo.nickName = AppPrefs.getInstance().getString("nickname");
            AccountMgr.getInstance().setPlatformAccountInfo(accountInfo);
            AppPrefs.getInstance().putInt("g_last_login_account_type", 2);
            EventCenter.getInstance().postEvent(EventId.ON_PLATFORM_ACCOUNT_LOGIN, null);
            //重新登录以后移除旧的登录失效标记
            AppPrefs.getInstance().putBoolean("LOGIN_STATE_FAILURE_" + accountInfo.uin, false);
        } else if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    /**
     * Handles requestLoginFlow results by reading REQUEST_TYPE from the returned Intent: 1 goes to
     * handlePlatformLoginResult, 2 to handleAuthResult, and a missing or other value does nothing.
     * Only RESULT_OK is forwarded, so those handlers always see RESULT_OK from here; a cancel
     * finishes the activity.
     */
    private void handleLoginResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data.hasExtra("REQUEST_TYPE")) {
                int t = data.getIntExtra("REQUEST_TYPE", -1);
                switch (t) {
                    case 1: {
                        handlePlatformLoginResult(resultCode, data);
                        break;
                    }
                    case 2: {
                        handleAuthResult(resultCode, data);
                        break;
                    }
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }
}
