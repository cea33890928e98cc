/*
 * Application entry object, driven by the Tinker application wrapper, that runs one startup path
 * for the package's ":game" process and another for all other processes. In the game process,
 * onCreate creates a GameContext, sets up crash reporting and wraps the default uncaught-exception
 * handler. In other processes it sets up leak watching, the X5 web kernel, the video SDK, crash
 * reporting, GSDK, per-page stay statistics and the data-manager singletons. onBaseContextAttached
 * runs before onCreate and installs MultiDex and Tinker. The static fields expose the context, the
 * instance, the RefWatcher and the stat info once onCreate has set them. The lifecycle callbacks
 * share the page-tracking fields to detect moves between foreground and background.
 */
package com.tencent.gamehelper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.qqx5.supportjar.LogicHelper;
import com.qqx52.supportjar.X52LogicHelper;
import com.squareup.leakcanary.AndroidExcludedRefs;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.common.log.TLog;
import com.tencent.common.util.AppDirs;
import com.tencent.common.util.MtaBgEvent;
import com.tencent.game.pluginmanager.GameContext;
import com.tencent.game.pluginmanager.ProcessUtil;
import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.MessageTipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OfflineGroupMessageScene;
import com.tencent.gamehelper.netscene.OfflineMessageScene;
import com.tencent.gamehelper.netscene.UserActiveScene;
import com.tencent.gamehelper.service.LeakUploadService;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.utils.LogUtil2;
import com.tencent.gamehelper.utils.LoginCache;
import com.tencent.gamehelper.utils.WebJumpUtil;
import com.tencent.gsdk.GSDKManager;
import com.tencent.mid.api.MidService;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.tencent.stat.StatServiceImpl;
import com.tencent.stat.StatSpecifyReportedInfo;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class MainApplication extends DefaultApplicationLike {
    private static final String TAG = "MainApplication";
    /**
     * Stays null until onCreate has run.
     */
    private static Context appContext;
    private static MainApplication mainApplication;
    /**
     * Stays DISABLED unless LeakCanary is installed on the non-game path.
     */
    private static RefWatcher refWatcher = RefWatcher.DISABLED;
    /**
     * Its app key is set only on the non-game path.
     */
    private static StatSpecifyReportedInfo reportedinfo = new StatSpecifyReportedInfo();
    /**
     * Set only by initGameProc and used as the starting point for getGameProcUptime.
     */
    public volatile long gAppInitTime;
    public volatile GameContext gGameContext;
    public boolean gGameProcInitialized;
    /**
     * Reported as fromUri by the first pause event; each later pause overwrites it with the simple
     * class name of the paused activity.
     */
    private String activityName = "appstart";
    private String activityIntent = null;
    private long stayTime = 0;
    private boolean isForeground = false;
    /**
     * -1 means no activity has paused since the last resume; otherwise it holds the hash of the
     * last paused activity.
     */
    private int pauseActivityHashcode = -1;

    public MainApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        long startTime = System.currentTimeMillis();
        // Runs first because later steps read the context and channel id from AppInitializer.
        AppInitializer.getInstance().init(getApplication());
        //初始化目录
        AppDirs.createAllDirs();

        //日志模块初始化
        initLoger(getApplication());
        MainApplication.appContext = getApplication();
        mainApplication = this;

        // A process counts as the game process only if its name equals the package name plus
        // ":game".
        if (isGameProcess(getApplication())) {
            gGameContext = new GameContext();
            initGameProc();
            TLog.d(TAG, "init gameproc takes:" + (System.currentTimeMillis() - startTime));
        } else {
            try{
                // Loads the AsyncTask class on the thread running onCreate so its static setup
                // happens here; any failure is ignored.
                Class.forName("android.os.AsyncTask");
            }catch (Throwable ignore){}
            //启动主进程
            appContext = getApplication();
            reportedinfo.setAppKey("YOUR_MTA_APP_KEY");
            //配制内存泄露监测
            if (AppFlags.leakCanaryEnabled) {
                // Leak reports are handed to LeakUploadService, and the platform's known leaks are
                // excluded.
                refWatcher = LeakCanary.install(getApplication(), LeakUploadService.class, AndroidExcludedRefs.createAppDefaults().build());
            }
            //仅在主进程执行X5初始化
            if (TextUtils.equals(WebJumpUtil.getCurrentProcessName(getApplication()), getApplication().getPackageName())) {
                //初始化X5内核
                QbSdk.initX5Environment(getApplication(), new QbSdk.PreInitCallback() {
                    @Override
                    public void onCoreInitFinished() {
                        try {
                            // Once the X5 core is ready, its core and SDK versions are attached as
                            // crash-report user data; errors are ignored.
                            CrashReport.putUserData(AppInitializer.getInstance().getContext(), "TbsCoreVersion", "" + WebView.getTbsCoreVersion(AppInitializer.getInstance().getContext()));
                            CrashReport.putUserData(AppInitializer.getInstance().getContext(), "TbsSDKVersion", "" + WebView.getTbsSDKVersion(AppInitializer.getInstance().getContext()));
                        } catch (Throwable t) {
                        }
                    }

                    @Override
                    public void onViewInitFinished(boolean b) {
                    }
                });
            }
            // Uses the same gameId rule as CrashLogUtil: 0 sets up both helpers, and 10020 or
            // 10021 sets up only its own.
            if (AppConfig.gameId == 0 || AppConfig.gameId == 10020) {
                LogicHelper.initX5APP(getApplication());
            }
            if (AppConfig.gameId == 0 || AppConfig.gameId == 10021) {
                X52LogicHelper.initX5APP(getApplication());
            }
            //打印mid
            LogUtil2.d("mid:" + MidService.getMid(getApplication()));

            //视频sdk初始化
            TVK_SDKMgr.setDebugEnable(AppConfig.debugMode);
            TVK_SDKMgr.initSdk(appContext, "vle2qCQ8mE+7nm66/Y9pszB9E6RQv/1teYGIQ4vdErR4/2SaPUHR19SVeyqrCtQncFNJyWLZaG2K3zmBanNUuWLYFB6O9YB+cYshKMHmRSB8VLuqh9xW1Qo6SrObe8tKu7sqE/2OnJZhmgtaUvVSpyvrC8+cSdNFVoXgdshaxqXZjtdpBFtAry+VJgG0omVIugXlWuokPk7oDiCNt8HjXPqPlXt8wa7b9KmviKN+i4D24PSa8zgfNJzoShDqSbiGOZ+XXUzSljxt5Y1m/UOKd/OrtERWyhmMNFSY8STWasQGOJ64eeMLgNXcAqdKlnyYzldbIqqo2OmCJPcxxNG1sQ==", "");

            // Also installs the crash callback that writes a local copy through CrashLogUtil.
            buglyInit();
            //这一步是为了添加页面停留时间数据
            if (Build.VERSION.SDK_INT >= 14) {//仅14及以上支持
                getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityStopped(Activity activity) {
                        // The app is treated as backgrounded only when the stopped activity is the
                        // one paused last and no resume came after it. For example, if A pauses, B
                        // resumes (hash reset to -1) and then A stops, nothing is reported.
                        if (pauseActivityHashcode > 0 && activity.hashCode() == pauseActivityHashcode && isForeground) {
                            isForeground = false;
                            LoginCache.reportAndClear();
                        }
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        // Marks when the current page started, for the duration in the next pause
                        // event.
                        stayTime = System.currentTimeMillis();
                        LoginCache.saveAccountIfAbsent(AccountMgr.getInstance().getPlatformAccountInfo());
                        pauseActivityHashcode = -1;
                        // Runs on the first resume after startup or after the app went to the
                        // background. It sends a user-active scene and pulls offline messages, but
                        // only when an account exists and login has not failed.
                        if (!isForeground) {
                            isForeground = true;
                            if (AccountMgr.getInstance().getPlatformAccountInfo() != null && !LoginCache.isLoginFailed()) {
                                UserActiveScene mtk = new UserActiveScene(AccountMgr.getInstance().getPlatformAccountInfo().userId, 1);
                                NetSceneQueue.getInstance().addScene(mtk);
                                // Back in the foreground: pull the messages that came while away.
                                GameItem currentGame = AccountMgr.getInstance().getCurrentGameInfo();
                                if (currentGame != null) {
                                    NetSceneQueue.getInstance().addScene(new OfflineMessageScene());
                                    // Group messages are requested after the highest message id
                                    // already stored.
                                    NetSceneQueue.getInstance().addScene(new OfflineGroupMessageScene(currentGame.f_gameId, MsgStorage.getInstance().getMaxMsgId()));
                                }
                            }
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        Properties properties = StatReporter.createProperties("520");
                        // eventTime is the page's resume time in seconds.
                        properties.put("eventTime", stayTime / 1000);
                        properties.put("fromUri", "" + activityName);
                        properties.put("fromParam", "" + activityIntent);
                        String className = activity.getComponentName().getClassName();
                        // Keeps only the simple class name; "a.b.MainActivity" becomes
                        // "MainActivity", and a name with no dot is kept whole because lastIndexOf
                        // returns -1.
                        className = className.substring(className.lastIndexOf(".") + 1);
                        properties.put("toUri", className);
                        try {
                            properties.put("toParam", activity.getIntent().toUri(0));
                        } catch (Throwable ignore) {
                        }
                        // Seconds rounded down plus one, so a stay of 2500 ms reports 3 and a stay
                        // under a second reports 1.
                        properties.put("duration", 1 + (System.currentTimeMillis() - stayTime) / 1000);
                        StatServiceImpl.trackCustomKVEvent(appContext, "22400", properties, reportedinfo);
                        // This page becomes the "from" side of the next pause report.
                        activityName = className;
                        activityIntent = activity.getIntent().toUri(0);
                        // Recorded so onActivityStopped can tell whether the app left the
                        // foreground.
                        pauseActivityHashcode = activity.hashCode();
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {
                    }
                });
            }

            if (TextUtils.equals(WebJumpUtil.getCurrentProcessName(getApplication()), getApplication().getPackageName())) {
                // Like the X5 setup, GSDK runs only when the current process name equals the
                // package name.
                GSDKManager.Init(AppInitializer.getInstance().getContext(), "YOUR_GSDK_APP_ID", AppConfig.debugMode, 0, !AppConfig.debugMode, true);
            }
            //初始化数据管理类
            init();
            // The base onCreate is called only on the non-game path, after the managers have been
            // created.
            super.onCreate();
        }
    }

    @TargetApi(14)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex is installed before Tinker so classes in secondary dex files can be loaded.
        MultiDex.install(base);
        Beta.installTinker(this);
    }

    @TargetApi(14)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static MainApplication getMainApplication() {
        return mainApplication;
    }

    public static RefWatcher getRefWatcher() {
        return refWatcher;
    }

    public static StatSpecifyReportedInfo getStatInfo() {
        return reportedinfo;
    }

    public long getGameProcUptime() {
        // Milliseconds since initGameProc recorded gAppInitTime.
        return System.currentTimeMillis() - gAppInitTime;
    }

    private void initLoger(Context context) {
        // Log files are written under AppDirs.getLogPath(), tagged with the current process name.
        TLog.enableFileAppender(true, AppDirs.getLogPath(), ProcessUtil.getProcessNameSafe(context));
        TLog.enableDebug(AppConfig.debugMode);
    }

    /**
     * Each getInstance call creates its singleton eagerly, in this order, starting with storage.
     */
    private void init() {
        StorageManager.getInstance();
        AccountMgr.getInstance();
        RoleManager.getInstance();
        UserConfigManager.getInstance();
        SessionMgr.getInstance();
        MessageTipManager.getInstance();
    }

    private boolean isGameProcess(Context context) {
        Log.i(TAG, "Current process:" + ProcessUtil.getProcessName(context));
        // For example, the package "com.x" gives the game process name "com.x:game".
        return (getApplication().getPackageName() + ":game").equals(ProcessUtil.getProcessName(context));
    }

    private void buglyInit() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplication());
        //仅主进程上报
        strategy.setUploadProcess(TextUtils.equals(WebJumpUtil.getCurrentProcessName(getApplication()), getApplication().getPackageName()));
        strategy.setAppChannel(AppInitializer.getInstance().getChannelId());
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                          String errorMessage, String errorStack) {
                // LinkedHashMap keeps insertion order, so both the saved log and the report list
                // the fields in this order.
                LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                map.put("crashType", "" + crashType);
                map.put("errorType", "" + errorType);
                map.put("errorMessage", "" + errorMessage);
                map.put("errorStack", "" + errorStack);
                try {
                    map.put("TbsCrashExtraMessage", "" + WebView.getCrashExtraMessage(appContext));
                } catch (Throwable t) {
                }
                map.put("memoryInfo", DeviceInfo.getMemoryInfoReport());
                // Writes a local copy of the same map before it is returned for the crash report.
                CrashLogUtil.saveCrashLog(map.toString());

                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int arg0, String arg1, String arg2,
                                                           String arg3) {
                // No extra binary data is attached to crash reports.
                return null;
            }
        });

        // AppFlags.useReleaseBuglyId chooses between the two app ids, and AppFlags.buglyDebug sets
        // debug mode.
        Bugly.init(getApplication(), AppFlags.useReleaseBuglyId ? "YOUR_BUGLY_APP_ID" : "123456", AppFlags.buglyDebug, strategy);
        CrashReport.putUserData(getApplication(), "versionCode", "" + DeviceInfo.getInstance().getAppVersionCode());
        CrashReport.putUserData(getApplication(), "tinkerId", "17033006_0");
        // The SUPPORTED_*_ABIS fields exist only from API 21 on.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                CrashReport.putUserData(getApplication(), "ABIS", Arrays.toString(Build.SUPPORTED_ABIS));
                CrashReport.putUserData(getApplication(), "32ABIS", Arrays.toString(Build.SUPPORTED_32_BIT_ABIS));
                CrashReport.putUserData(getApplication(), "64ABIS", Arrays.toString(Build.SUPPORTED_64_BIT_ABIS));
            } catch (Exception e) {
            }
        }
    }

    private void initGameProc() {
        //游戏进程需要初始化的物件
        MtaBgEvent.getInstance().setAppInfo("YOUR_MTA_APP_KEY", AppConfig.debugMode, AppInitializer.getInstance().getChannelId());
        // Starting point for getGameProcUptime.
        gAppInitTime = System.currentTimeMillis();
        long startTime = System.currentTimeMillis();
        buglyInit();
        TLog.v(TAG, "buglyInitTakes:" + (System.currentTimeMillis() - startTime));

        // The existing handler is captured before it is replaced so the new handler can pass the
        // exception on to it.
        final Thread.UncaughtExceptionHandler df = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(final Thread thread, final Throwable ex) {
                try {
                    TLog.e(TAG, "exceptionHandler:" + df);
                    // Passes the exception to the previous handler, then kills the game process
                    // itself.
                    df.uncaughtException(thread, ex);
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception e) {
                    TLog.e(TAG, "", e);
                }
            }
        });
    }
}
