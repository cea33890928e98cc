/*
 * Hosts the main screen: a sliding drawer menu, a bottom radio-button tab bar filled from
 * GameMenuManager for the current game, and a floating window, all driven by events registered in
 * onCreate and handled in eventProc. onCreate runs one-shot startup work in order: guide or
 * first-launch drawer, drawer setup, update check, game subscription, pending alarm and
 * notification jumps, and default limits. Several flows pass state through AppPrefs keys written
 * elsewhere and cleared here after use, such as browser jumps in onResume and ad frequency flags.
 * Tab choice, personal home page state and a pending activity result survive pauses and recreation
 * through fields that the tab rebuild in eventProc consumes.
 */
package com.tencent.gamehelper.ui.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.config.NetworkMonitor;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.entity.MenuButton;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.imagesave.BitmapListCallback;
import com.tencent.gamehelper.imagesave.ImageBatchLoader;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.MessageTipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.CategoryScene;
import com.tencent.gamehelper.netscene.ChatRoleScene;
import com.tencent.gamehelper.netscene.GameButtonScene;
import com.tencent.gamehelper.netscene.GameSubscribeScene;
import com.tencent.gamehelper.netscene.GetAboutScene;
import com.tencent.gamehelper.netscene.JoinChatRoomScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.account.GameIconRegistry;
import com.tencent.gamehelper.ui.advertisement.AdvertisementActivity;
import com.tencent.gamehelper.ui.information.InformationDetailActivity;
import com.tencent.gamehelper.ui.personhomepage.HomePageFragment;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.ui.window.BattleWindowManager2;
import com.tencent.gamehelper.ui.window.OpenBlackWindow;
import com.tencent.gamehelper.ui.xuanwu.XuanWuDownloadAPKManager;
import com.tencent.gamehelper.update.ApkDownloadManager;
import com.tencent.gamehelper.update.ApkDownloader;
import com.tencent.gamehelper.update.DownloadDialog;
import com.tencent.gamehelper.update.UpdatedDialog;
import com.tencent.gamehelper.utils.AlarmUtil;
import com.tencent.gamehelper.utils.BitmapUtil;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.utils.LogUtil2;
import com.tencent.gamehelper.utils.NetworkUtil;
import com.tencent.gamehelper.utils.WebJumpUtil;
import com.tencent.gamehelper.view.AllowScrollDrawerLayout;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.ViewBitmapRenderer;
import com.tencent.gamehelper.webview.WebViewActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import master.flame.danmaku.danmaku.util.ButtonHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself in onCreate for each event eventProc handles. The fields below are shared by
 * lifecycle methods, event handlers and posted runnables, so the order in which they are set
 * matters.
 */
public class MainActivity extends BaseActivity implements EventListener
{
    /**
     * Implemented by the fragments that GameMenuManager.showTab returns. onBackPressed asks the
     * current one first, and the double-press exit logic runs only when it returns false.
     */
    public static interface BackPressHandler {
        /**
         * @return true if the BackPress has been consumed, false otherwise.
         */
        boolean consumeBackPress();
    }

    /**
     * Selects which tab button setTabTip targets: the button whose menu key is msg_btn or
     * homepage_btn.
     */
    private enum AddTipBtn
    {
        MSG_BTN,
        HOMEPAGE_BTN,
    }

    /**
     * Menu entries for the current game, reloaded on each tab rebuild. Entry i drives the radio
     * button named content_fragment_i, and recordTabEvent searches it by tabId.
     */
    private List<ButtonInfo> mMenuItems = new ArrayList<ButtonInfo>(); //菜单项
    public RadioGroup tabGroup;
    /**
     * View id of the radio button last shown by selectTab. 0 means no tab has been shown yet, and
     * canSwitchTab then re-checks the requested button instead of a previous one.
     */
    private int currentTabId = 0;
    private AllowScrollDrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ViewGroup drawerContentFrame;
    /**
     * Set by the first back press and cleared 2000 ms later by exitResetRunnable; while it is set,
     * exitOnDoubleBack finishes the activity. The update and download dialogs set it directly to
     * force an immediate exit.
     */
    private boolean backExitPending;
    /**
     * Main-looper handler used for the exit reset, the delayed first-launch drawer opening and the
     * posted home page restore.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True between onResume and onPause; showAdvertisements does nothing while it is false.
     */
    private boolean resumed = false;
    /**
     * Set when ads were held back because the guide fragment was showing, so
     * ON_MAINACTIVITY_HIDE_GUIDE knows to try again.
     */
    private boolean guideShowing = false;
    /**
     * True until the first ON_GAME_SELECT_CHANGED has been handled. It is passed to
     * JoinChatRoomScene so that only the first join is marked.
     */
    private boolean firstGameSelect = true;
    private EventCenter2 eventManager;
    /**
     * Per game id, whether setGameShown already ran during this activity's life. Only two specific
     * ids are ever entered.
     */
    private Map<Integer, Boolean> gameFlags = new HashMap<Integer, Boolean>();
    private OpenBlackWindow floatWindow;
    /**
     * Fragment returned by the last showTab call. It receives back presses and, when it is a
     * HomePageFragment, the saved page state and activity results.
     */
    private BackPressHandler currentFragment;
    /**
     * Icons kept for tip rendering. The plain field holds the unchecked-state image and the
     * Checked field the checked-state image, as stored by setTabTipIcons.
     */
    private Bitmap homeTabIcon;
    private Bitmap homeTabIconChecked;
    private Bitmap msgTabIcon;
    private Bitmap msgTabIconChecked;
    /**
     * Radio button id restored from saved state. The tab rebuild re-selects it once if it is still
     * a visible radio button, then resets it to 0.
     */
    private int checkedTabId;
    /**
     * Personal home page state saved in onPause or onSaveInstanceState. It is restored onto the
     * HomePageFragment after a tab rebuild or an activity result.
     */
    private Bundle homePageState;
    /**
     * Activity result that arrived while no HomePageFragment with saved state was current. It is
     * handed over, with the two codes below, after the next tab rebuild.
     */
    private Intent resultData;
    private int resultRequestCode;
    private int resultResultCode;
    /**
     * Receives onAction when the drawer opens and onCancel when it closes, whether by swipe or
     * through toggleDrawer and openSlideMenu.
     */
    private LifecycleCallback drawerCallback;

    /**
     * Builds the list of ads that may be shown now and opens AdvertisementActivity with them as a
     * JSON string. The work goes through runOnUiThread, so the fragment lookup and startActivity
     * run on the UI thread whichever thread calls this.
     */
    private void showAdvertisements()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            // Skipped entirely while paused. The request is not queued for later.
            if (resumed) {
                // While the guide fragment occupies the guide frame, ads wait; guideShowing makes
                // ON_MAINACTIVITY_HIDE_GUIDE call this again.
                if (getSupportFragmentManager().findFragmentById(R.id.main_guide_frame) != null) {
                    guideShowing = true;
                    return;
                }

                final GameItem currentGame = AccountMgr.getInstance().getCurrentGameInfo();
                if (currentGame == null) {
                    return;
                }

                // The stored value is a JSON array of ad objects. Each object needs
                // sAdvertisementUrl to name a local file that exists, otherwise it is skipped.
                String adString = AppPrefs.getInstance().getString(AppPrefs.advertisementJsonKey);
                if (!TextUtils.isEmpty(adString)) {
                    boolean hasAd = false;
                    JSONArray validAdJson = new JSONArray();
                    try {
                        JSONArray adJson = new JSONArray(adString);
                        for (int i = 0; i < adJson.length(); ++i) {
                            JSONObject adJsonElement = adJson.optJSONObject(i);
                            String adFile = adJsonElement.optString("sAdvertisementUrl");
                            boolean bAdFileExist = new File(adFile).exists();
                            int buttonId = adJsonElement.optInt("buttonId");
                            String param = adJsonElement.optString("param");
                            // param is itself a JSON string. Its frequent value picks the display
                            // rule and defaults to 1 when param is empty or has no such field.
                            int frequent = 1;
                            if (!TextUtils.isEmpty(param)) {
                                JSONObject paramJson = new JSONObject(param);
                                frequent = paramJson.optInt("frequent", 1);
                            }
                            // Every rule needs the per-game, per-button once flag to be unset and
                            // the ad file to exist. Frequency 2 also skips an ad whose daily key
                            // equals today's key, and frequency 3 skips one whose start-app flag
                            // is set; onDestroy removes those start-app flags through
                            // clearStartAppAdFlags. Any other frequency value never qualifies.
                            if (frequent == 1) {
                                if (!AppPrefs.getInstance().getBoolean("ADVERTISEMENT_ONCE_" + currentGame.f_gameId + "_" + buttonId) && bAdFileExist) {
                                    validAdJson.put(adJsonElement);
                                    hasAd = true;
                                }
                            } else if (frequent == 2) {
                                if (!AppPrefs.getInstance().getBoolean("ADVERTISEMENT_ONCE_" + currentGame.f_gameId + "_" + buttonId) &&
                                        !TextUtils.equals(AlarmUtil.getTodayKey(), AppPrefs.getInstance().getString("ADVERTISEMENT_DAILY_" + currentGame.f_gameId + "_" + buttonId)) &&
                                        bAdFileExist) {
                                    validAdJson.put(adJsonElement);
                                    hasAd = true;
                                }
                            } else if (frequent == 3) {
                                if (!AppPrefs.getInstance().getBoolean("ADVERTISEMENT_ONCE_" + currentGame.f_gameId + "_" + buttonId) &&
                                        !AppPrefs.getInstance().getBoolean("ADVERTISEMENT_START_APP_" + currentGame.f_gameId + "_" + buttonId) &&
                                        bAdFileExist) {
                                    validAdJson.put(adJsonElement);
                                    hasAd = true;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error ends the scan early. Ads collected before the bad entry
                        // are still shown, because hasAd stays set.
                        e.printStackTrace();
                    }

                    if (hasAd) {
                        Intent intent = new Intent(MainActivity.this, AdvertisementActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("AD_JSON", validAdJson.toString());
                        startActivity(intent);
                    }
                }
            }
        }
        });
    }

    /**
     * A jump requested by a browser launch is handled on every resume, since the request arrives
     * as a preference that handleBrowserStart consumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        handleBrowserStart();
    }

    /**
     * Reads a URL saved under KEY_START_APP_FROM_BROWSWER_CONFIG and, when it has an action and a
     * numeric gameId, routes it to handleJumpAction. If the current game already matches, the jump
     * happens at once. If no game is current (id 0), that game is made current first, and it is
     * subscribed over the network when not yet selected. A different nonzero current game ignores
     * the request. The key is removed at the end in every case, so each saved URL is tried once.
     */
    @TargetApi(11)
    private void handleBrowserStart() {
        String jumpUrl = AppPrefs.getInstance().getString("KEY_START_APP_FROM_BROWSWER_CONFIG");
        if (!TextUtils.isEmpty(jumpUrl)) {
            final Uri jumpMeta = Uri.parse(jumpUrl);
            if (!TextUtils.isEmpty(jumpMeta.getQueryParameter("action"))) {
                String gameIdPra = jumpMeta.getQueryParameter("gameId");
                if (!TextUtils.isEmpty(gameIdPra) && TextUtils.isDigitsOnly(gameIdPra)) {
                    final int gameId = Integer.valueOf(gameIdPra);
                    int currentId = AppInitializer.getInstance().getGameId();
                    if (currentId == gameId && currentId > 0) {
                        showProgress("正在跳转，请稍候...");
                        handleJumpAction(jumpMeta);
                    }
                    else if (currentId == 0) {
                        final GameItem currentGame = GameManager.getInstance().getGameItemById(gameId);
                        if (currentGame != null) {
                            showProgress("正在跳转，请稍候...");
                            if (currentGame.f_isSelected) {
                                AccountMgr.getInstance().setCurrentGame(gameId, true);
                                handleJumpAction(jumpMeta);
                            }
                            else {
                                // The subscription finishes asynchronously. On success the
                                // listener switches game and jumps on the UI thread; on failure it
                                // hides the progress and shows a failure toast.
                                final ArrayList<Integer> gameIdList = new ArrayList<Integer>();
                                gameIdList.add(gameId);
                                GameSubscribeScene subscribeScene = new GameSubscribeScene(gameIdList);
                                subscribeScene.setOnNetEndListener(new OnNetEndListener() {
                                    @Override
                                    public void onNetEnd(final int flag, final int errCode, String errMsg, JSONObject responseJson, Object extra) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (flag == 0 && errCode == 0) {
                                                    AccountMgr.getInstance().setCurrentGame(gameId, true);
                                                    handleJumpAction(jumpMeta);
                                                }
                                                else {
                                                    hideProgress();
                                                    showToast("跳转失败");
                                                }
                                            }
                                        });
                                    }
                                });
                                NetSceneQueue.getInstance().enqueue(subscribeScene);
                            }
                        }
                    }
                }
            }
        }
        AppPrefs.getInstance().remove("KEY_START_APP_FROM_BROWSWER_CONFIG");
    }

    /**
     * Dispatches on the numeric action query parameter: 20001 opens an information item and 20002
     * opens a web page; other numbers start nothing. Both the Uri and a current game must be
     * present, otherwise the method returns without doing anything.
     */
    private void handleJumpAction(Uri jumpData) {
        final GameItem currentGame = AccountMgr.getInstance().getCurrentGameInfo();
        if (jumpData != null && currentGame != null) {
            String actionRaw = jumpData.getQueryParameter("action");
            if (!TextUtils.isEmpty(actionRaw) && TextUtils.isDigitsOnly(actionRaw)) {
                Integer action = Integer.valueOf(actionRaw);
                switch (action) {
                    case 20001: {
                        try {
                            String redirect = jumpData.getQueryParameter("redirect");
                            String infoId = jumpData.getQueryParameter("iInfoId");
                            String jumpUrl = jumpData.getQueryParameter("url");

                            // A missing or non-numeric iInfoId throws NumberFormatException here,
                            // which the catch below turns into a retry toast. redirect 0 opens the
                            // native detail page, 1 opens the web view with the url and the info
                            // and game ids, and any other value opens nothing.
                            long infoID = Integer.valueOf(infoId);
                            if ("0".equals(redirect)) {
                                InformationBean bean = new InformationBean();
                                bean.f_infoId = infoID;

                                Intent infoDetailIntent = new Intent(getApplicationContext(), InformationDetailActivity.class);
                                infoDetailIntent.putExtra("information_detail_bean", bean);
                                startActivity(infoDetailIntent);
                            }
                            else if ("1".equals(redirect)) {
                                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                                intent.putExtra("open_url", jumpUrl);
                                intent.putExtra("KEY_WEBVIEW_FROM_INFORMATION", true);
                                intent.putExtra("infoId", infoID);
                                intent.putExtra("url", jumpUrl);
                                intent.putExtra("game_ID", currentGame.f_gameId);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            showToast("出现了一点小问题，请稍候重试");
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 20002: {
                        String jumpUrl = jumpData.getQueryParameter("url");
                        if (!TextUtils.isEmpty(jumpUrl)) {
                            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                            intent.putExtra("open_url", jumpUrl);
                            startActivity(intent);
                        }
                        break;
                    }
                }
            }
            // The progress dialog is hidden 500 ms after dispatch, whatever the action did.
            AppInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            }, 500);
        }
    }

    /**
     * Reports the new intent as an intent-scheme URI together with up to three running tasks, each
     * written as ||top:<activity>base:<activity>. Any failure during reporting is swallowed, so
     * the super call always runs.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            try {
                String uri = intent.toUri(Intent.URI_INTENT_SCHEME);
                List<ActivityManager.RunningTaskInfo> taskInfos = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(3);
                String topInfo = "";
                if (taskInfos != null && taskInfos.size() > 0) {
                    for (ActivityManager.RunningTaskInfo info : taskInfos) {
                        topInfo += "||top:" + info.topActivity.toShortString() + "base:" + info.baseActivity.toShortString();
                    }
                }
                StatReporter.reportNewIntent(uri, topInfo);
            }
            catch (Exception e) {

            }
        }
        super.onNewIntent(intent);
    }

    /**
     * A stored login-failure flag for the saved account name ends the activity before any layout
     * or registration happens. onDestroy still runs in that case, which is why it checks
     * eventManager and floatWindow for null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean bHasFailed = AppPrefs.getInstance().getBoolean("LOGIN_STATE_FAILURE_" + AppPrefs.getInstance().getString("account_name"), false);
        if (bHasFailed) {
            finish();
            return;
        }

        // The saved tab id and home page state are only stored here. They are applied later, when
        // ON_MAINACTIVITY_CHANGE_NOROLEBAR rebuilds the tabs.
        if (savedInstanceState != null) {
            checkedTabId = savedInstanceState.getInt("CheckedRadioButtonId");
            homePageState = savedInstanceState.getBundle("PersonalHomePageSavedState");
        }
        setContentView(R.layout.main_drawer);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Every event that eventProc handles is registered here, and all of them are dropped
        // together in onDestroy.
        eventManager = new EventCenter2();
        eventManager.register(EventId.ON_ACCOUNT_SWITCH, this);
        eventManager.register(EventId.ON_SWITCH_TABBAR, this);
        eventManager.register(EventId.ON_GAME_SELECT_CHANGED, this);
        eventManager.register(EventId.ON_MAINACTIVITY_CHANGE_NOROLEBAR, this);
        eventManager.register(EventId.ON_STG_SESSION_ADD, this);
        eventManager.register(EventId.ON_STG_SESSION_MOD, this);
        eventManager.register(EventId.ON_STG_SESSION_DEL, this);
        eventManager.register(EventId.ADD_TIP_ON_MSG_BOTTOM_BAR, this);
        eventManager.register(EventId.HIDE_TIP_ON_MSG_BOTTOM_BAR, this);
        eventManager.register(EventId.ADD_TIP_ON_HOME_PAGE_BOTTOM_BAR, this);
        eventManager.register(EventId.HIDE_TIP_ON_HOME_PAGE_BOTTOM_BAR, this);
        eventManager.register(EventId.ON_STG_ROLE_ADD, this);
        eventManager.register(EventId.ON_STG_ROLE_MOD, this);
        eventManager.register(EventId.ON_STG_ROLE_DEL, this);
        eventManager.register(EventId.SHOW_ADVERTISEMENT, this);
        eventManager.register(EventId.ON_OPENBLACK_WINDOW_CHANGE, this);
        eventManager.register(EventId.ON_MAINACTIVITY_HIDE_GUIDE, this);
        eventManager.register(EventId.ON_NETWORK_STATE_CHANGE, this);
        eventManager.register(EventId.ON_NEW_MOMENT_TIP, this);
        eventManager.register(EventId.ON_REMIND_MSG_RECEIVE, this);
        SkinManager.getInstance().applyTheme(this, "StyledIndicators");
        // showGameGuide runs before initDrawer and looks up drawerLayout itself when it must lock
        // the drawer. On its other paths it only posts a delayed drawer opening, which runs after
        // initDrawer has set the field.
        showGameGuide();
        initDrawer();
        checkUpdate();

        addSelectedGame();

        // An intent URI left by an alarm is launched once and then cleared, so a URI that fails to
        // parse is not retried on the next creation.
        String uri = AppPrefs.getInstance().getString("alarmwebview_intent");
        LogUtil2.logError("MainActivity", "uri = " + uri);
        if (!TextUtils.isEmpty(uri)) {
            try {
                startActivity(Intent.parseUri(uri, Intent.URI_INTENT_SCHEME));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppPrefs.getInstance().putString("alarmwebview_intent", "");

        // A pending notification is a JSON button description with a gameId. When that game
        // differs from the current one, a change_game_broadcast_action broadcast switches games
        // and the click is handled 1000 ms later; for the same game it is handled at once. An
        // unknown game or no current game drops it, and the key is cleared either way.
        String jumpData = AppPrefs.getInstance().getString("handle_notification_event");
        if (!TextUtils.isEmpty(jumpData)) {
            try {
                final JSONObject notifyJson = new JSONObject(jumpData);
                int gameId = notifyJson.optInt("gameId");
                final GameItem gameItem = GameManager.getInstance().getGameItemById(gameId);
                GameItem currentGame = AccountMgr.getInstance().getCurrentGameInfo();
                if (gameItem != null && currentGame != null) {
                    if (gameId != currentGame.f_gameId) {
                        Intent localIntent = new Intent("change_game_broadcast_action");
                        localIntent.putExtra("key_change_current_game", gameItem.f_gameId);
                        sendBroadcast(localIntent);

                        AppInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ButtonInfo buttonInfo = new ButtonInfo(notifyJson);
                                ButtonHandler.handleButtonClick(MainActivity.this, gameItem, buttonInfo);
                            }
                        }, 1000);
                    }
                    else {
                        ButtonInfo buttonInfo = new ButtonInfo(notifyJson);
                        ButtonHandler.handleButtonClick(this, gameItem, buttonInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AppPrefs.getInstance().putString("handle_notification_event", "");

        loadCategories();

        // Defaults are written only when the stored number is zero or below, so values already
        // saved are kept: 6, 4 and 50 for the three limits.
        if (AppPrefs.getInstance().getInt("max_small_uin_num") <= 0) {
            AppPrefs.getInstance().putInt("max_small_uin_num", 6);
        }

        if (AppPrefs.getInstance().getInt("MAX_CHAT_ROLE_NUM") <= 0) {
            AppPrefs.getInstance().putInt("MAX_CHAT_ROLE_NUM", 4);
        }

        if (AppPrefs.getInstance().getInt("INVOKE_GROUP_MAX_MEMBERS") <= 0) {
            AppPrefs.getInstance().putInt("INVOKE_GROUP_MAX_MEMBERS", 50);
        }

        AlarmUtil.setEnabled(true);

        AppPrefs.getInstance().putInt("CURRENT_VERSION", DeviceInfo.getInstance().getAppVersionCode());
    }

    /**
     * Queues a category request unless KEY_NEEDCATEGORY2 is stored as false (a missing key counts
     * as true), then sets up WebJumpUtil with the application context.
     */
    private void loadCategories() {
        if (AppPrefs.getInstance().getBoolean("KEY_NEEDCATEGORY2", true)) {
            CategoryScene categoryScene = new CategoryScene();
            NetSceneQueue.getInstance().enqueue(categoryScene);
        }
        WebJumpUtil.initJump(getApplicationContext());
        WebJumpUtil.initJumpWithFlag(getApplicationContext(), 1085664);
    }

    /**
     * Records the game in gameFlags so ON_GAME_SELECT_CHANGED does not repeat this, and marks the
     * game as handled in XuanWuDownloadAPKManager.
     */
    private void setGameShown(int gameId) {
        gameFlags.put(gameId, true);
        XuanWuDownloadAPKManager.markHandled(gameId);
    }

    /**
     * Joins the version name, version code and configured game id without separators, so the flag
     * applies to one version only. For example, name 2.0, code 15 and game 7 give h_c_ce_g_2.0157.
     */
    private String getGameGuideKey() {
        return "h_c_ce_g_" + DeviceInfo.getInstance().getAppVersionName() + DeviceInfo.getInstance().getAppVersionCode() + AppConfig.gameId;
    }

    /**
     * When AppConfig.gameId is nonzero and this version has not done it yet, makes sure that game
     * is subscribed. A game that is already subscribed just sets the flag. Otherwise the game is
     * looked up among all stored items and subscribed. Only a successful response marks it
     * selected, updates storage and GameManager, and sets the flag, so a failure or an unknown id
     * leaves the flag unset and the check runs again on the next creation.
     */
    private void addSelectedGame() {
        if (AppConfig.gameId != 0) {
            if (!AppPrefs.getInstance().getBoolean(getGameGuideKey(), false)) {
                // 获取已订阅的游戏列表
                List<GameItem> gameItems = GameStorage.getInstance().querySelectGames();
                boolean unscribed = true;
                if (gameItems != null) {
                    // 判断当前安装的游戏是否已经订阅过
                    for (GameItem gameItem : gameItems) {
                        if (gameItem.f_gameId == AppConfig.gameId) {
                            unscribed = false;
                        }
                    }
                }

                if (unscribed) {
                    List<GameItem> allItems = GameStorage.getInstance().getAllItem();
                    GameItem foundItem = null;
                    for (GameItem gameItem : allItems) {
                        if (gameItem.f_gameId == AppConfig.gameId) {
                            foundItem = gameItem;
                            break;
                        }
                    }

                    if (foundItem != null) {
                        showProgress("添加游戏，请稍候……");
                        final ArrayList<Integer> gameIdList = new ArrayList<Integer>();
                        gameIdList.add(foundItem.f_gameId);
                        GameSubscribeScene subscribeScene = new GameSubscribeScene(gameIdList);
                        subscribeScene.setGameItem(foundItem);
                        subscribeScene.setOnNetEndListener(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(int flag, int errCode, String errMsg, JSONObject responseJson, final Object extra) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        if (flag == 0 && errCode == 0) {
                                            GameItem item = (GameItem) extra;
                                            item.f_isSelected = true;
                                            GameStorage.getInstance().update(item);
                                            GameManager.getInstance().updateGames();

                                            AppPrefs.getInstance().putBoolean(getGameGuideKey(), true);
                                        }
                                    }
                                });
                            }
                        });
                        NetSceneQueue.getInstance().enqueue(subscribeScene);
                    }
                }
                else {
                    AppPrefs.getInstance().putBoolean(getGameGuideKey(), true);
                }
            }
        }
    }

    /**
     * Tears down shared managers and the float window. It stores FIRST_OPEN_MAINACTIVITY as false,
     * which on later game selections makes ON_GAME_SELECT_CHANGED send chat and role requests even
     * when the game has roles. Clearing the start-app ad flags makes frequency 3 ads eligible
     * again.
     */
    @Override
    protected void onDestroy() {
        GameMenuManager.getInstance().reset();
        if (eventManager != null) {
            eventManager.unregisterAll();
        }
        XuanWuDownloadAPKManager.clearAll();
        if (floatWindow != null) {
            floatWindow.dismiss();
        }
        AppPrefs.getInstance().putBoolean("FIRST_OPEN_MAINACTIVITY", false);

        clearStartAppAdFlags();

        super.onDestroy();
    }

    /**
     * The keys come from getAll on the underlying preferences, and each key beginning with
     * ADVERTISEMENT_START_APP_ is removed through AppPrefs.
     */
    private void clearStartAppAdFlags() {
        Map<String, ?> prefs = AppPrefs.getInstance().getPrefs().getAll();
        if (prefs != null) {
            Set<String> keySet = prefs.keySet();
            Iterator<String> keyIter = keySet.iterator();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                if (key != null && key.startsWith("ADVERTISEMENT_START_APP_")) {
                    AppPrefs.getInstance().remove(key);
                }
            }
        }
    }

    /**
     * The positive button installs the APK when its download task is active and the file is
     * cached; otherwise it starts a download, depending on the network type. The dialog can be
     * cancelled only when the update is optional.
     */
    private void showUpdateDialog(final String sContent, final String sApkUrl, final boolean optional, final String clientVersion)
    {
        boolean completed = (ApkDownloadManager.getInstance().isTaskActive(sApkUrl) && ApkDownloader.isApkCached(sApkUrl));

        final UpdatedDialog dialog = new UpdatedDialog(this);
        dialog.setCancelable(optional);

        dialog.setContent(sContent);
        if (optional) {
            TextView btn = (TextView)dialog.findViewById(R.id.btnNegative);
            btn.setText("取消");
        }
        if (completed) {
            TextView btn = (TextView)dialog.findViewById(R.id.btnPositive);
            btn.setText("安装");
        }

        // Captured as final so the listener uses the readiness computed when the dialog was built.
        final boolean ready = completed;
        dialog.setListener(new UpdatedDialog.UpdateDialogListener() {
            @Override
            public void onPositive() {
                if (ready) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(
                            Uri.parse("file://" + ApkDownloader.buildApkPath(sApkUrl)),
                            "application/vnd.android.package-archive");
                    startActivity(install);
                    StatReporter.reportApkInstalled();
                    dialog.dismiss();
                }
                else {
                    int netType = NetworkMonitor.getInstance().getNetworkType();
                    // Network type 0 only shows a toast, type 2 asks for confirmation through
                    // showMobileDataDialog first, and any other type downloads directly.
                    if (netType == 0) {
                        showToast("网络不可用，请重试");
                    }
                    else if (netType == 2) {
                        showMobileDataDialog(sContent, sApkUrl, clientVersion);
                    }
                    else {
                        downloadApk(sContent, sApkUrl, clientVersion);
                    }
                }
            }

            @Override
            public void onNegative() {
                // A forced update declined here exits at once: backExitPending is set before
                // exitOnDoubleBack, so that call takes the finish branch.
                if (!optional) {
                    AppPrefs.getInstance().remove(KEY_UPDATE_DELAY);

                    backExitPending = true;
                    exitOnDoubleBack();
                }else{
                    // For an optional update, the cancel label stores the current time under
                    // KEY_UPDATE_DELAY, which isUpdateDelayed reads to hold back later optional
                    // prompts. Any other label clears the key.
                    TextView btnTextView = (TextView) dialog.findViewById(R.id.btnNegative);
                    if ("取消".equals(btnTextView.getText().toString())) {
                        AppPrefs.getInstance().putLong(KEY_UPDATE_DELAY, System.currentTimeMillis());
                    }
                    else {
                        AppPrefs.getInstance().remove(KEY_UPDATE_DELAY);
                    }
                    dialog.dismiss();
                }
            }
        });
        // The network answer can arrive after finish was called, so the dialog is shown only while
        // the activity is not finishing.
        if (!isFinishing())
            dialog.show();
    }

    /**
     * Asks before downloading. Only the right button continues, and the update dialog that led
     * here stays open.
     */
    private void showMobileDataDialog(final String sContent, final String sApkUrl, final String clientVersion) {
        CustomDialogFragment mobileDataChoice = new CustomDialogFragment();
        mobileDataChoice.setTitleText(getString(R.string.tips));
        mobileDataChoice.setMessageText("当前为2G网络，是否继续下载？");
        mobileDataChoice.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadApk(sContent, sApkUrl, clientVersion);
            }
        });
        mobileDataChoice.show(getSupportFragmentManager(), "show_download_choose");
    }

    /**
     * Runs one download behind a progress dialog that cannot be cancelled at first. Cancelling
     * stops the downloader threads and exits the activity, an error makes the dialog cancelable,
     * and dismissing it releases the downloader. The progress listener is attached after the
     * dialog is shown and before startDownload. On completion the task is removed from
     * ApkDownloadManager and its status is then set to 1.
     */
    private void downloadApk(final String sContent, final String sApkUrl, final String clientVersion) {
        final ApkDownloader downloader = new ApkDownloader(this, 2, sApkUrl);
        final DownloadDialog dialog = new DownloadDialog(this);
        dialog.setCancelable(false);
        dialog.setVersionText(sContent);
        dialog.setListener(new DownloadDialog.DownloadDialogListener() {
            @Override
            public void onInstall() {
                // A NullPointerException from installApk is caught and reported with a toast
                // rather than ending the activity.
                try {
                    StatReporter.reportInstall(DeviceInfo.getInstance().getAppVersionName(), clientVersion);
                    downloader.installApk();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    showToast("安装出错!");
                }
            }

            @Override
            public void onCancel() {
                downloader.stopThreads();
                backExitPending = true;
                exitOnDoubleBack();
            }
        });
        dialog.setProgressListener(new DownloadDialog.DownloadProgressListener() {
            @Override
            public void onRetry(int errCode) {
                if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                    dialog.showError(errCode);
                    showToast(getString(R.string.network_unavaliable));
                }
                else {
                    downloader.restartDownload();
                }
            }

            @Override
            public void onOpenUrl() {
                downloader.openUrl();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                downloader.release();
            }
        });
        dialog.show();
        downloader.setListener(new ApkDownloader.DownloadListener2() {
            @Override
            public void onProgress(double percentage, double down) {
                dialog.updateProgress(percentage, down);
            }

            @Override
            public void onError(int error) {
                // Error 2 shows the network-unavailable text and every other code the generic
                // download error; both then switch the dialog to its error state.
                switch (error) {
                    case 2:
                        showToast(getString(R.string.network_unavaliable));
                        break;
                    default:
                        showToast(getString(R.string.download_err));
                        break;
                }
                dialog.showError(error);
                dialog.setCancelable(true);
            }

            @Override
            public void onComplete() {
                dialog.showComplete();
                StatReporter.reportDownloadFailed(sApkUrl);
                ApkDownloadManager.getInstance().removeTask(sApkUrl);
                ApkDownloadManager.getInstance().updateTaskStatus(sApkUrl, 1);
            }
        });
        StatReporter.reportDownloadStart(sApkUrl);
        downloader.startDownload();
    }

    /**
     * Asks the server about updates unless KEY_NEEDUPDATE is stored as false. A response with
     * update true shows the dialog, and force false makes it optional. An optional update whose
     * APK is not ready is suppressed while isUpdateDelayed returns true. Forced updates are always
     * shown.
     */
    private void checkUpdate()
    {
        if (AppPrefs.getInstance().getBoolean("KEY_NEEDUPDATE", true)) {
            GetAboutScene sence = new GetAboutScene("MainActivity");
            sence.setOnNetEndListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(final int nFlag, final int nErrCode, String strErrMsg, final JSONObject response, Object userData) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hideProgress();
                            if (nFlag == 0 && nErrCode == 0) {
                                JSONObject data = response.optJSONObject("data");
                                if (data.optBoolean("update")) {
                                    boolean optional = !data.optBoolean("force");
                                    if (optional) {
                                        boolean completed = (ApkDownloadManager.getInstance().isTaskActive(data.optString("apkURL")) && ApkDownloader.isApkCached(data.optString("apkURL")));
                                        if (!completed && isUpdateDelayed()) {
                                            return;
                                        }
                                    }

                                    showUpdateDialog(data.optString("content"), data.optString("apkURL"), optional, data.optString("clientVersion"));
                                    StatReporter.reportUpdateShown(data.optString("clientVersion"));
                                }
                            }
                        }
                    });
                }
            });
            NetSceneQueue.getInstance().enqueue(sence);
        }
    }

    private static final String KEY_UPDATE_DELAY = "KEY_UPDATE_DELAY";
    /**
     * Turns the time since the stored cancel into seconds and splits it with
     * AlarmUtil.splitDuration. The prompt stays delayed while the first component is below 3. Once
     * it reaches 3 the key is removed, so later checks return false straight away until the next
     * cancel.
     */
    private boolean isUpdateDelayed() {
        if (AppPrefs.getInstance().contains(KEY_UPDATE_DELAY)) {
            long value = AppPrefs.getInstance().getLong(KEY_UPDATE_DELAY);
            long now = System.currentTimeMillis();
            long seconds = (now - value)/1000;

            long[] parts = AlarmUtil.splitDuration(seconds);
            if (parts[0] < 3) {
                return true;
            }
            else {
                AppPrefs.getInstance().remove(KEY_UPDATE_DELAY);
                return false;
            }
        }
        return false;
    }

    /**
     * Sizes the drawer content to three quarters of the screen width, for example 810 px on a 1080
     * px wide display. The tab bar stays hidden until a tab rebuild decides to show it, and the
     * first slide-menu fragment is added into the menu frame.
     */
    private void initDrawer() {
        GameIconRegistry.registerIcons();

        drawerLayout = (AllowScrollDrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setClickable(true);
        drawerContentFrame = (ViewGroup) findViewById(R.id.draw_menu_content_frame);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        DrawerLayout.LayoutParams lps = (DrawerLayout.LayoutParams) drawerContentFrame.getLayoutParams();
        lps.width = width * 3 /4;
        drawerContentFrame.setLayoutParams(lps);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer_light, R.string.a_number_of, R.string.a_number_of) {
            /**
             * Moves the main content along with the drawer, which is 3/4 of the screen width.
             */
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // At half open on an 810 px drawer the content moves 810 * 0.5 = 405 px. The
                // callbacks fire only at the exact end offsets 1.0 and 0.0.
                ViewHelper.setTranslationX(drawerLayout.getChildAt(0), drawerContentFrame.getWidth() * slideOffset);
                if (slideOffset == 1.0f) {
                    StatReporter.reportDrawerOpened();
                    if (drawerCallback != null) {
                        drawerCallback.onAction();
                    }
                }
                else if (slideOffset == 0.0f) {
                    EventCenter.getInstance().post(EventId.ON_SLIDE_CLOSED, 0);
                    StatReporter.reportDrawerClosed();
                    if (drawerCallback != null) {
                        drawerCallback.onCancel();
                    }
                }
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        tabGroup = (RadioGroup) findViewById(R.id.main_tab);
        tabGroup.setVisibility(View.GONE);
        tabGroup.setOnCheckedChangeListener(tabCheckListener);

        // load menu
        Bundle bundle = new Bundle();
        addMenuFragment(SlideMenuFirstFragment.class, bundle, "first_menu");
    }

    public RadioGroup getTabGroup() {
        return tabGroup;
    }

    public void lockDrawer(int lockMode) {
        drawerLayout.lockDrawer(lockMode);
    }

    public void setDrawerInsets(Rect insets) {
        drawerLayout.setSystemInsets(insets);
    }

    public void setDrawerCallback(LifecycleCallback callback) {
        drawerCallback = callback;
    }

    /**
     * Every checked change of the tab bar goes through selectTab, including changes made by
     * setChecked in code.
     */
    private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            selectTab(checkedId);
        }
    };

    /**
     * The tab id comes from the button's tag set in refreshTabs. canSwitchTab decides whether to
     * refuse; an accepted switch asks GameMenuManager to show the tab, records a statistic, and
     * remembers both the button id and the fragment that handles back presses.
     */
    @SuppressLint("NewApi")
    private void selectTab(int checkedId) {
        Integer tabId = (Integer)findViewById(checkedId).getTag();
        if (canSwitchTab(checkedId, tabId)) {
            if (!isFinishing()) {
                try {
                    // isDestroyed exists only from API 17. On older platforms the call throws, the
                    // Throwable is ignored, and the check is simply skipped.
                    if (isDestroyed()) {
                        return;
                    }
                }
                catch (Throwable t) {
                }

                BaseContentFragment fragment = GameMenuManager.getInstance().showTab(tabId);
                recordTabEvent(tabId);
                currentTabId = checkedId;
                currentFragment = fragment;
            }
        }
    }

    /**
     * Blocks tabs whose menu type is among the default button types while the current game has no
     * bound role. It re-checks the previous tab, or the requested button when none has been shown
     * yet, and returns false; re-checking a different button sends a new change through selectTab.
     * Without a current game or a matching menu item, the switch is allowed.
     */
    private boolean canSwitchTab(int checkedId, int tabId) {
        List<Integer> checkBindBtns = GameMenuManager.getInstance().getDefaultButtonTypes();
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        if (gameItem != null) {
            ButtonInfo menuItem = GameMenuManager.getInstance().findMenuItem(gameItem.f_gameId, tabId);
            if (menuItem != null) {
                if (checkBindBtns.contains(menuItem.type) && !ButtonHandler.isBindRole(gameItem, this)) {
                    int selectTabId = (currentTabId == 0) ? checkedId : currentTabId;
                    ((RadioButton)tabGroup.findViewById(selectTabId)).setChecked(true);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The toggle indicator is synced after the restored state has been applied.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * Creates the fragment by reflection, so the class needs an accessible no-argument
     * constructor; creation errors are printed and the menu stays empty. commitAllowingStateLoss
     * lets the add go through even after state was saved.
     */
    private void addMenuFragment(Class<? extends Fragment> cls, Bundle bundle, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        try {
            Fragment fragment = cls.newInstance();
            fragment.setArguments(bundle);
            fm.beginTransaction().add(R.id.menu_content_frame, fragment, tag).commitAllowingStateLoss();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void openSlideMenu() {
        drawerLayout.openDrawer(Gravity.START);
        if (drawerCallback != null) {
            drawerCallback.onAction();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Closes the drawer when it is visible at all, including mid-slide, and opens it otherwise.
     * The callback is told at once rather than when the animation ends.
     */
    public void toggleDrawer() {
        if (drawerLayout.isDrawerVisible(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            if (drawerCallback != null) {
                drawerCallback.onCancel();;
            }
        }
        else {
            drawerLayout.openDrawer(Gravity.START);
            if (drawerCallback != null) {
                drawerCallback.onAction();
            }
        }
    }

    /**
     * Also reports true for a partly visible drawer, and returns false before initDrawer has run.
     */
    public boolean isDrawerOpen() {
        if (drawerLayout != null) {
            return drawerLayout.isDrawerVisible(Gravity.START);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Let the drawer handle the back press first, then the current tab
        if (drawerLayout.isDrawerVisible(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        else {
            boolean backPressConsumed = currentFragment != null ? currentFragment.consumeBackPress() : false;
            if (!backPressConsumed) {
                // 点击返回键，双击退出
                System.out.println("点击返回键……");
                exitOnDoubleBack();
            }
        }
    }

    private void cancelExitTimer() {
        AppInitializer.getInstance().getHandler().removeMessages(1);
    }

    /**
     * The first call arms a 2000 ms window and shows a hint, and a second call inside the window
     * finishes the activity. For example, presses at 0 ms and 1500 ms exit, while presses at 0 ms
     * and 2500 ms only show the hint twice.
     */
    private void exitOnDoubleBack() {
        if (backExitPending) {
            cancelExitTimer();
            finish();
        }
        else {
            backExitPending = true;
            handler.postDelayed(exitResetRunnable, 2000);
            showToast("再次点击退出");
        }
    }

    private Runnable exitResetRunnable = new Runnable() {
        @Override
        public void run() {
            backExitPending = false;
        }
    };

    /**
     * Fills the radio buttons named content_fragment_0, content_fragment_1 and so on; names that
     * do not resolve to an id are skipped. Only the first min(button count, menu size) buttons are
     * shown: 5 buttons and 3 menu items show buttons 0 to 2 and hide 3 and 4. Each shown button's
     * tag is set to its tabId, which selectTab and setTabTip read back.
     */
    private void refreshTabs(final GameItem item) {
        int maxBtns = tabGroup.getChildCount();
        int menuCount = Math.min(maxBtns, mMenuItems.size());
        String packageName = getPackageName();
        float height = getResources().getDimension(R.dimen.game_bar_img_height);
        ImageSize imageSize = new ImageSize(0, (int) height);
        for (int i = 0; i < maxBtns; ++i) {
            int btnResId = getResources().getIdentifier("content_fragment_" + i, "id", packageName);
            if (btnResId != 0) {
                final RadioButton button = (RadioButton)findViewById(btnResId);
                if (i < menuCount) {
                    final ButtonInfo info = mMenuItems.get(i);
                    button.setText(info.title);
                    if (!GameMenuManager.getInstance().usesDefaultMenu(item.f_gameId)) {
                        List<String> imgList = Arrays.asList(info.icon, info.selectedIcon);
                        ImageBatchLoader.getInstance().loadBitmaps(
                            imgList,
                            imageSize,
                            new BitmapListCallback() {
                            @Override
                            public void onBitmapsLoaded(List<Bitmap> bitmaps) {
                                // Index 0 becomes the unchecked image and index 1 the checked
                                // image, matching the order icon, selectedIcon in the request. The
                                // same pair is kept for tip rendering.
                                StateListDrawable stl = new StateListDrawable();
                                stl.addState(new int[]{ - android.R.attr.state_checked}, new BitmapDrawable(getResources(), bitmaps.get(0)));
                                stl.addState(new int[]{android.R.attr.state_checked}, new BitmapDrawable(getResources(), bitmaps.get(1)));
                                button.setCompoundDrawablesWithIntrinsicBounds(null, stl, null, null);

                                MenuButton menuBtn = GameMenuManager.getInstance().findButton(item.f_gameId, info.tabId);
                                if (menuBtn != null) {
                                    setTabTipIcons(menuBtn.key, bitmaps.get(0), bitmaps.get(1));
                                }
                            }
                        });
                    }
                    else {
                        // Default-menu icons are drawable resource names looked up by name, and
                        // the one drawable serves as both the checked and the unchecked tip image.
                        int iconResId = getResources().getIdentifier(info.icon, "drawable", packageName);
                        Drawable iconDrawable = ContextCompat.getDrawable(this, iconResId);
                        button.setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable, null, null);

                        MenuButton menuBtn = GameMenuManager.getInstance().findButton(item.f_gameId, info.tabId);
                        if (menuBtn != null) {
                            Bitmap icon = BitmapUtil.toBitmap(iconDrawable);
                            setTabTipIcons(menuBtn.key, icon, icon);
                        }
                    }
                    button.setTag(info.tabId);
                    button.setVisibility(View.VISIBLE);
                }
                else {
                    button.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Stores the first argument as the unchecked-state image and the second as the checked-state
     * image for the msg_btn or homepage_btn key; other keys are ignored. showTabTip draws them in
     * that order.
     */
    public void setTabTipIcons(String key, Bitmap checkedIcon, Bitmap uncheckedIcon) {
        if (TextUtils.equals(key, "msg_btn")) {
            msgTabIcon = checkedIcon;
            msgTabIconChecked = uncheckedIcon;
        }
        else if (TextUtils.equals(key, "homepage_btn")) {
            homeTabIcon = checkedIcon;
            homeTabIconChecked = uncheckedIcon;
        }
    }

    /**
     * Cases that touch views move onto the UI thread with runOnUiThread; the others work directly
     * on the calling thread.
     */
    @Override
    public void eventProc(EventId id, final Object o) {
        switch (id) {
            case SHOW_ADVERTISEMENT: {
                // The payload is a game id. Ads are shown only when it matches the current game,
                // with 0 standing for no current game.
                if (o != null && o instanceof Integer) {
                    GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                    int gameId = gameItem == null ? 0 : gameItem.f_gameId;
                    int requestGameId = (Integer)o;
                    if (requestGameId == gameId) {
                        showAdvertisements();
                    }
                }
                break;
            }
            case ON_SWITCH_TABBAR: {
                if (o != null && o instanceof ButtonInfo) {
                    final ButtonInfo info = (ButtonInfo)o;
                    if (tabGroup != null) {
                        // The target button is found by its tag, the tabId set in refreshTabs. An
                        // unknown tab is ignored, and exceptions from the switch are swallowed.
                        final View buttonView = tabGroup.findViewWithTag(info.tabId);
                        if (buttonView != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        selectTab(buttonView.getId());
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            }
            case ON_GAME_SELECT_CHANGED: {
                GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
                if (item != null) {
                    // For these two game ids, setGameShown runs the first time each becomes
                    // current during this activity's life. The false entry is put first, so the
                    // get below never unboxes null.
                    if (item.f_gameId == 10020) {
                        if (!gameFlags.containsKey(10020)) {
                            gameFlags.put(10020, false);
                        }
                        if (!gameFlags.get(10020).booleanValue()) {
                            setGameShown(item.f_gameId);
                        }
                    }

                    if (item.f_gameId == 10021) {
                        if (!gameFlags.containsKey(10021)) {
                            gameFlags.put(10021, false);
                        }
                        if (!gameFlags.get(10021).booleanValue()) {
                            setGameShown(item.f_gameId);
                        }
                    }
                }

                // Chat or role requests are sent when FIRST_OPEN_MAINACTIVITY is false, as
                // onDestroy stores it, or when the game has no roles. A chat-enabled game joins
                // its room, and game 10012 also requests chat roles; a role-only game requests
                // chat roles.
                if (item != null && (!AppPrefs.getInstance().getBoolean("FIRST_OPEN_MAINACTIVITY", true) ||
                    RoleManager.getInstance().getRolesByGameId(item.f_gameId).size() <= 0)) {
                    if (item.f_chat) {
                        if (item.f_gameId == 10012) {
                            ChatRoleScene chatRoleScene = new ChatRoleScene(item.f_gameId, item.f_gameName);
                            NetSceneQueue.getInstance().enqueue(chatRoleScene);
                        }
                        JoinChatRoomScene joinChatRoomScene = new JoinChatRoomScene(item.f_gameId, firstGameSelect, true);
                        NetSceneQueue.getInstance().enqueue(joinChatRoomScene);
                    }
                    else if (item.f_role) {
                        ChatRoleScene chatRoleScene = new ChatRoleScene(item.f_gameId, item.f_gameName);
                        NetSceneQueue.getInstance().enqueue(chatRoleScene);
                    }
                }

                // A button configuration request is queued unless KEY_NEEDCATEGORY6 is stored as
                // false.
                if (AppPrefs.getInstance().getBoolean("KEY_NEEDCATEGORY6", true)) {
                    GameButtonScene buttonScene = new GameButtonScene();
                    NetSceneQueue.getInstance().enqueue(buttonScene);
                }

                // No break follows, so control continues into the next case: each game change also
                // rebuilds the tabs and reapplies the skin.
                firstGameSelect = false;
            }
            case ON_MAINACTIVITY_CHANGE_NOROLEBAR: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilds the tab bar for the current game. The bar is shown when the
                        // game's menu flag is set and the menu has more than one item; otherwise
                        // it is hidden and the first button's tab is selected. An empty menu
                        // leaves the tabs as they were, but the skin is still reapplied.
                        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                        FragmentManager fm = getSupportFragmentManager();
                        if (gameItem != null && fm != null) {
                            GameMenuManager.getInstance().refreshTabs(fm);
                            mMenuItems = GameMenuManager.getInstance().loadMenuItems(gameItem.f_gameId);
                            if (mMenuItems != null && mMenuItems.size() > 0) {
                                refreshTabs(gameItem);
                                if (gameItem.f_menu && mMenuItems.size() > 1) {
                                    tabGroup.setVisibility(View.VISIBLE);
                                    // A tab restored from saved state wins if it is still a
                                    // visible radio button. If it is already checked, setChecked
                                    // would raise no change, so selectTab is called directly.
                                    // checkedTabId is then cleared so the restore happens once.
                                    if (checkedTabId > 0 && findViewById(checkedTabId) != null &&
                                            findViewById(checkedTabId).getVisibility() == View.VISIBLE &&
                                            findViewById(checkedTabId) instanceof RadioButton) {
                                        RadioButton tab = (RadioButton)findViewById(checkedTabId);
                                        if (tab.isChecked()) {
                                            selectTab(checkedTabId);
                                        }
                                        else {
                                            tab.setChecked(true);
                                        }
                                        checkedTabId = 0;

                                        // Posted so that it runs after the tab switch above has
                                        // set currentFragment. It restores the home page state,
                                        // replays any result stored by onActivityResult, and then
                                        // drops both.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (currentFragment != null && currentFragment instanceof HomePageFragment) {
                                                    if (homePageState != null) {
                                                        HomePageFragment homePage = (HomePageFragment) MainActivity.this.currentFragment;
                                                        homePage.restoreState(homePageState);
                                                        if (resultData != null) {
                                                            homePage.onResult(homePageState, resultRequestCode, resultResultCode, resultData);
                                                        }
                                                        homePageState = null;
                                                        resultData = null;
                                                    }
                                                }
                                            }
                                        });
                                    }
                                    else {
                                        // Without a restored tab, the first button is chosen. If
                                        // the game has no bound role, the button tagged with
                                        // GameMenuManager's first selectable id is used instead
                                        // when one exists. The same checked-or-setChecked split as
                                        // above applies.
                                        RadioButton firstTab = (RadioButton)findViewById(R.id.content_fragment_0);
                                        int selectLocalBindBtnId = R.id.content_fragment_0;
                                        boolean isGameBindRole = RoleManager.getInstance().isGameBindRole(gameItem.f_gameId);
                                        if (!isGameBindRole) {
                                            int btnId = GameMenuManager.getInstance().findFirstSelectableButtonId(gameItem.f_gameId);
                                            if (btnId > 0) {
                                                RadioButton localBindBtn = (RadioButton) tabGroup.findViewWithTag(btnId);
                                                if (localBindBtn != null) {
                                                    selectLocalBindBtnId = localBindBtn.getId();
                                                    firstTab = localBindBtn;
                                                }
                                            }
                                        }

                                        if (firstTab.isChecked()) {
                                            selectTab(selectLocalBindBtnId);
                                        }
                                        else {
                                            firstTab.setChecked(true);
                                        }

                                    }
                                }
                                else {
                                    tabGroup.setVisibility(View.GONE);
                                    selectTab(R.id.content_fragment_0);
                                }

                                // Tips are refreshed only after the buttons have their tags and
                                // icons, because setTabTip finds buttons by tag and draws the
                                // stored icons.
                                refreshMessageTips();
                                MessageTipManager.getInstance().judgeNewMoment();
                            }
                        }
                        SkinManager.getInstance().applyTheme(MainActivity.this, "StyledIndicators");
                        View view = getWindow().getDecorView();
                        SkinManager.getInstance().applySkin(R.layout.main_drawer, view);
                    }
                });
                break;
            }
            case ADD_TIP_ON_MSG_BOTTOM_BAR:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The payload is the game id; setTabTip ignores ids other than the current
                        // game's.
                        setTabTip((Integer) o, true, AddTipBtn.MSG_BTN);
                    }
                });
                break;
            case HIDE_TIP_ON_MSG_BOTTOM_BAR:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTabTip((Integer) o, false, AddTipBtn.MSG_BTN);
                    }
                });
                break;
            case ADD_TIP_ON_HOME_PAGE_BOTTOM_BAR:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTabTip((Integer) o, true, AddTipBtn.HOMEPAGE_BTN);
                    }
                });
                break;
            case HIDE_TIP_ON_HOME_PAGE_BOTTOM_BAR:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTabTip((Integer) o, false, AddTipBtn.HOMEPAGE_BTN);
                    }
                });
                break;
            case ON_STG_SESSION_ADD:
            case ON_STG_SESSION_MOD: {//收到新消息
                // The payload is the list of changed sessions. Type 0 sessions are resolved to a
                // role first, types 1 and 3 pass the owning role id directly, and other types are
                // ignored.
                List<Session> list = (List<Session>)o;
                if (list != null && list.size() != 0) {
                    for (Session session : list) {
                        if (session.f_sessionType == 0) {
                            Role role = RoleManager.getInstance().getRoleByRoleId(session.f_belongRoleId);

                            MessageTipManager.getInstance().dealMessageTip(role, false);
                        } else if (session.f_sessionType == 1 || session.f_sessionType == 3) {
                            MessageTipManager.getInstance().dealMessageTip(session.f_belongRoleId, false);
                        }
                    }
                }
                break;
            }
            case ON_STG_SESSION_DEL: {
                // After a deletion, tips are recalculated for the current role and for the
                // platform account key.
                Role role = AccountMgr.getInstance().getCurrentRole();
                if (role != null) {
                    MessageTipManager.getInstance().dealMessageTip(role, false);
                }
                AccountMgr.PlatformAccountInfo userInfo = AccountMgr.getInstance().getPlatformAccountInfo();
                if (userInfo != null) {
                    MessageTipManager.getInstance().dealMessageTip(JsonUtils.toKey(userInfo.userId), false);
                }
                break;
            }
            case ON_STG_ROLE_ADD:
            case ON_STG_ROLE_DEL:
            case ON_STG_ROLE_MOD: {
                // Any role change recalculates tips for each role of the current game whose
                // f_receive is 1.
                GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
                if (item != null) {
                    List<Role> roles = RoleManager.getInstance().getRolesByGameId(item.f_gameId);
                    for (Role role : roles) {
                        if (role.f_receive == 1) {
                            MessageTipManager.getInstance().dealMessageTip(role, false);
                        }
                    }
                }
                break;
            }
            case ON_OPENBLACK_WINDOW_CHANGE:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A payload that is not a window state means hide; the state's type is
                        // read only when the window is not being hidden.
                        boolean hide = false;
                        if (o == null || !(o instanceof BattleWindowManager2.BattleWindowState)) {
                            hide = true;
                        }
                        updateFloatWindow((BattleWindowManager2.BattleWindowState)o, hide);
                    }
                });
                break;
            case ON_MAINACTIVITY_HIDE_GUIDE:
                // Acts only if ads were held back by the guide, and then clears the flag.
                if (guideShowing) {
                    showAdvertisements();
                    guideShowing = false;
                }
                break;
            case ON_NETWORK_STATE_CHANGE:
                // When an earlier token refresh failed because of the network, the first CONNECTED
                // notice clears that flag and the pending state in WebJumpUtil.
                if (AppPrefs.getInstance().getBoolean("KEY_WX_TOKEN_REFRESH_ERR_VIA_NET")) {
                    if (o instanceof NetworkInfo) {
                        NetworkInfo info = (NetworkInfo)o;
                        if (info.getState() == NetworkInfo.State.CONNECTED) {
                            AppPrefs.getInstance().remove("KEY_WX_TOKEN_REFRESH_ERR_VIA_NET");
                            WebJumpUtil.clearPending();
                        }
                    }
                }
                break;
            case ON_NEW_MOMENT_TIP:
                MessageTipManager.getInstance().dealNewMomentTip(o);
                break;
            case ON_REMIND_MSG_RECEIVE:
                MessageTipManager.getInstance().dealUnReadMomentTip(o);
                break;
            default:
                break;
        }
    }


    /**
     * Renders the new_tip_view layout twice into bitmaps, once around the unchecked image and once
     * around the checked image, with the tip view shown or hidden by bShow. The two bitmaps become
     * a state list on the button's top drawable. Each icon view is sized to its bitmap, and a null
     * image leaves the layout's default icon. INVISIBLE rather than GONE keeps the tip's space, so
     * the rendered size does not change when the tip toggles.
     */
    private void showTabTip(final RadioButton button, final Bitmap checkedImage, final Bitmap unCheckedImage, final boolean bShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                StateListDrawable stl = new StateListDrawable();
                {
                    View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.new_tip_view, null);
                    View tip = view.findViewById(R.id.tip);

                    if (!bShow) {
                        tip.setVisibility(View.INVISIBLE);
                    } else {
                        tip.setVisibility(View.VISIBLE);
                    }
                    if (checkedImage != null) {
                        Drawable drawable = new BitmapDrawable(getResources(), checkedImage);
                        int wid = checkedImage.getWidth();
                        int hgt = checkedImage.getHeight();
                        ViewGroup.LayoutParams param = view.findViewById(R.id.icon_img).getLayoutParams();
                        param.width = wid;
                        param.height = hgt;
                        view.findViewById(R.id.icon_img).setLayoutParams(param);
                        view.findViewById(R.id.icon_img).setBackgroundDrawable(drawable);
                    }
                    Bitmap bitmap = new ViewBitmapRenderer(MainActivity.this).render(view);
                    stl.addState(new int[]{-android.R.attr.state_checked}, new BitmapDrawable(getResources(), bitmap));
                }

                {
                    View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.new_tip_view, null);
                    View tip = view.findViewById(R.id.tip);
                    if (!bShow) {
                        tip.setVisibility(View.INVISIBLE);
                    } else {
                        tip.setVisibility(View.VISIBLE);
                    }

                    if (unCheckedImage != null) {
                        Drawable drawable = new BitmapDrawable(getResources(), unCheckedImage);
                        int wid = unCheckedImage.getWidth();
                        int hgt = unCheckedImage.getHeight();
                        ViewGroup.LayoutParams param = view.findViewById(R.id.icon_img).getLayoutParams();
                        param.width = wid;
                        param.height = hgt;
                        view.findViewById(R.id.icon_img).setLayoutParams(param);
                        view.findViewById(R.id.icon_img).setBackgroundDrawable(drawable);
                    }

                    Bitmap bitmap = new ViewBitmapRenderer(MainActivity.this).render(view);
                    stl.addState(new int[]{android.R.attr.state_checked}, new BitmapDrawable(getResources(), bitmap));
                }

                button.setCompoundDrawablesWithIntrinsicBounds(null, stl, null, null);
            }
        });
    }


    /**
     * Recalculates tips for the current role and for the platform account, using -1 as the key
     * when there is no account. It passes true where the storage event handlers pass false.
     */
    private void refreshMessageTips() {
        {
            Role role = AccountMgr.getInstance().getCurrentRole();
            MessageTipManager.getInstance().dealMessageTip(role, true);
        }

        {
            AccountMgr.PlatformAccountInfo userInfo = AccountMgr.getInstance().getPlatformAccountInfo();
            MessageTipManager.getInstance().dealMessageTip(userInfo != null ? JsonUtils.toKey(userInfo.userId) : -1L, true);
        }
    }

    /**
     * Checks the new_message_tip_ flag for the game id and for the account's user id; either one
     * being true counts.
     */
    private boolean hasNewMessageTip(int gameId) {
        boolean bExist = AppPrefs.getInstance().getBoolean("new_message_tip_" + gameId);
        AccountMgr.PlatformAccountInfo userInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        if (userInfo != null) {
            bExist = bExist || AppPrefs.getInstance().getBoolean("new_message_tip_" + userInfo.userId);
        }
        else {
            // without account info a tip is assumed to exist
            bExist = true;
        }
        return bExist;
    }

    private void setTabTip(int gameId, boolean bShow, AddTipBtn type) {//初始加载时,未读消息显示提示
        try {
            GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
            //提示消息和当前游戏相关
            if (gameItem == null || gameId != gameItem.f_gameId) {
                return;
            }

            // A hide request for the message button is ignored while a new-message flag is still
            // stored, so the dot stays until both flags are cleared.
            if (!bShow && type == AddTipBtn.MSG_BTN && hasNewMessageTip(gameId)) {
                return;
            }

            GameMenuManager manager = GameMenuManager.getInstance();
            // The loop bound is the number of configured buttons for the game, and each button is
            // reached by its content_fragment_i name. A button without a tag has not been filled
            // by refreshTabs and is skipped.
            int maxChildren = manager.loadButtons(gameItem.f_gameId).size();
            String packageName = getPackageName();
            for (int i = 0; i < maxChildren; ++i) {

                int id = getResources().getIdentifier("content_fragment_" + i, "id", packageName);
                if (id != 0) {
                    RadioButton button = (RadioButton) findViewById(id);
                    Integer tabId = (Integer)button.getTag();
                    if (tabId != null) {
                        MenuButton menuBtn = manager.findButton(gameId, tabId);
                        if (menuBtn != null) {
                            String key = menuBtn.key;
                            if (TextUtils.equals(key, "msg_btn") && type == AddTipBtn.MSG_BTN) {
                                showTabTip(button, msgTabIcon, msgTabIconChecked, bShow);
                            }
                            else if (TextUtils.equals(key, "homepage_btn") && type == AddTipBtn.HOMEPAGE_BTN) {
                                showTabTip(button, homeTabIcon, homeTabIconChecked, bShow);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions inside the lookup are printed and swallowed.
            e.printStackTrace();
        }
    }

    /**
     * Reports the first menu item whose tabId matches, with its statCode offset by 97, so statCode
     * 3 is reported as 100. No match reports nothing.
     */
    private void recordTabEvent(int checkedId) {
        if (mMenuItems != null && mMenuItems.size() > 0) {
            for (ButtonInfo info : mMenuItems) {
                if (info.tabId == checkedId) {
                    StatReporter.reportTabClick(info.statCode + 97, info.statValue);
                    break;
                }
            }
        }
    }

    // Shows the game guide pages when they changed since they were last shown
    private void showGameGuide() {
        // The pages come from an array resource named game_guide_res_ followed by the game id. A
        // missing or empty array falls back to openDrawerOnFirstLaunch with a 2000 ms delay.
        String arrayName = "game_guide_res_" + AppConfig.gameId;
        int arrayResId = getResources().getIdentifier(arrayName, "array", getPackageName());
        if (arrayResId == 0) {
            openDrawerOnFirstLaunch(2000);
        }
        else {
            TypedArray typedArray = getResources().obtainTypedArray(arrayResId);
            List<Integer> guideResIds = new ArrayList<Integer>();
            for (int i = 0; i < typedArray.length(); ++i) {
                int resId = typedArray.getResourceId(i, 0);
                if (resId > 0) {
                    guideResIds.add(resId);
                }
            }
            typedArray.recycle();
            if (guideResIds.size() == 0) {
                openDrawerOnFirstLaunch(2000);
            }
            else {
                // The signature joins a fingerprint of each page's bytes with '-' after each one,
                // so fingerprints a and b give a-b-. A page that cannot be opened adds nothing. A
                // value equal to the stored one means these exact pages were shown before.
                String guideKey = "KEY_GAME_ALREADY_GUIDE" + AppConfig.gameId;
                String shownSignature = AppPrefs.getInstance().getString(guideKey);
                StringBuilder builder = new StringBuilder();
                Resources resources = getResources();
                for (Integer guideResId : guideResIds) {
                    int resId = guideResId;
                    Uri uri = Uri.parse("android.resource://" + resources.getResourcePackageName(resId) + "/"
                            + resources.getResourceTypeName(resId) + "/" + resources.getResourceEntryName(resId));
                    try {
                        builder.append(JsonUtils.streamFingerprint(getContentResolver().openInputStream(uri))).append("-");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                String signature = builder.toString();
                if (signature.equals(shownSignature)) {
                    openDrawerOnFirstLaunch(2000);
                }
                else {
                    findViewById(R.id.main_guide_frame).setVisibility(View.VISIBLE);
                    GuideFragment guideFragment = new GuideFragment();
                    guideFragment.setGuideImages(guideResIds);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.main_guide_frame, guideFragment);
                    transaction.commit();
                    // When called from onCreate, initDrawer has not run yet, so the drawer is
                    // looked up here to lock it with mode 1, which DrawerLayout defines as locked
                    // closed. The signature is saved as soon as the guide is shown.
                    drawerLayout = (AllowScrollDrawerLayout) findViewById(R.id.drawer_layout);
                    drawerLayout.setDrawerLockMode(1);
                    AppPrefs.getInstance().putString(guideKey, signature);
                }
            }
        }
    }

    /**
     * Applies only to builds with no configured game id, and only once per version code; the flag
     * is written inside the delayed runnable before the drawer opens. Failures while opening are
     * printed and ignored.
     */
    public void openDrawerOnFirstLaunch(long delay) {
        if (!AppPrefs.getInstance().getBoolean("first_init_boolean" + DeviceInfo.getInstance().getAppVersionCode())
                && AppConfig.gameId == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppPrefs.getInstance().putBoolean("first_init_boolean" + DeviceInfo.getInstance().getAppVersionCode(), true);
                        openSlideMenu();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, delay);
        }
    }

    @Override
    protected void onPause() {
        // Takes a snapshot of the home page state before pausing, so a later result or rebuild can
        // restore it. resumed turns false afterwards, which stops ads from being shown.
        if (currentFragment != null && currentFragment instanceof HomePageFragment) {
            homePageState = ((HomePageFragment) currentFragment).saveState();
        }
        super.onPause();
        resumed = false;
    }

    /**
     * Stores the checked radio button id and the home page state under the keys that onCreate
     * reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (tabGroup != null) {
            outState.putInt("CheckedRadioButtonId", tabGroup.getCheckedRadioButtonId());
        }
        if (currentFragment != null && currentFragment instanceof HomePageFragment) {
            homePageState = ((HomePageFragment) currentFragment).saveState();
            outState.putBundle("PersonalHomePageSavedState", homePageState);
        }
    }

    /**
     * If the home page is current and has saved state, the state is restored and the result
     * delivered at once. Otherwise the result is kept for the runnable that the tab rebuild posts.
     * The result is also forwarded to the fragment of GameMenuManager's current tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragment != null && currentFragment instanceof HomePageFragment && homePageState != null) {
            HomePageFragment homePage = (HomePageFragment) currentFragment;
            homePage.restoreState(homePageState);
            homePage.onResult(homePageState, requestCode, resultCode, data);
        }
        else {
            resultRequestCode = requestCode;
            resultResultCode = resultCode;
            resultData = data;
        }

        GameMenuManager.TabHolder tabHolder = GameMenuManager.getInstance().getCurrentTab();
        if (tabHolder != null && tabHolder.fragment != null) {
            tabHolder.fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The float window is created on the first focus gain, and BattleWindowManager2 refreshes its
     * windows on every focus gain.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (floatWindow == null) {
                floatWindow = new OpenBlackWindow(this);
            }

            BattleWindowManager2.getInstance().refreshWindows();
        }
    }

    /**
     * Does nothing until both the drawer and the float window exist. State type 1 attaches the
     * window to the drawer layout at the given offsets, 2 shows it at the offsets, and 3 dismisses
     * it; other types change nothing.
     */
    private void updateFloatWindow(BattleWindowManager2.BattleWindowState state, boolean hide) {
        if (drawerLayout != null && floatWindow != null) {
            if (hide) {
                floatWindow.dismiss();
            }
            else if (state.type == 1) {
                floatWindow.showAt(state.offsetX, state.offsetY).attachTo(drawerLayout);
            }
            else if (state.type == 2) {
                floatWindow.showAt(state.offsetX, state.offsetY).show();
            }
            else if (state.type == 3) {
                floatWindow.dismiss();
            }
        }
    }
}
