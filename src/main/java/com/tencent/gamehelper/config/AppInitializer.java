/*
 * A process-wide singleton that sets up shared services once it is given a context. init must run
 * first: it reads the game id and channel from the installed APK, then starts device info, network
 * monitoring, the image loader and statistics, and tags XG push with game and channel. Push
 * registration happens later: initForUser registers XG push under a user id, retrying on the
 * main-looper handler, and initAfterLogin registers Xiaomi push only in the main process on Xiaomi
 * devices. getContext throws until init has stored a context.
 */
package com.tencent.gamehelper.config;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.memory.impl.LargestLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPro;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.common.log.TLog;
import com.tencent.common.util.AppDirs;
import com.tencent.gamehelper.AppFlags;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.receiver.XiaomiMessageReceiver;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.utils.ChannelReader;
import com.tencent.gamehelper.utils.LogUtil2;
import com.tencent.stat.StatConfig;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.IOException;
import java.util.List;

import master.flame.danmaku.danmaku.util.AndroidUtils;

public class AppInitializer {
    private String channelId;
    private Context context;
    private int gameId;

    /**
     * volatile together with the double check in getInstance means only one instance is created
     * and no thread sees it half-built.
     */
    private static volatile AppInitializer instance = null;

    private AppInitializer() {
    }

    public static AppInitializer getInstance() {
        if (instance == null) {
            synchronized (AppInitializer.class) {
                if (instance == null) {
                    instance = new AppInitializer();
                }
            }
        }
        return instance;
    }

    public void init(Context ctx) {
        context = ctx;

        // Must come first, because the push and statistics calls below use channelId and gameId.
        readChannelInfo();

        DeviceInfo.getInstance().init(this.context);

        NetworkMonitor.getInstance().init(this.context);

        initImageLoader(this.context);

        XGPushConfig.setInstallChannel(this.context, channelId);

        StatConfig.setInstallChannel(channelId);
        StatConfig.setDebugEnable(AppConfig.debugMode);
        StatConfig.initNativeCrashReport(ctx, null);
        StatConfig.setAutoExceptionCaught(AppFlags.autoExceptionCaught);

        // For example, game 10014 with channel "1" gives the tags "cGameId_10014" and
        // "channelId_1_10014".
        XGPushManager.setTag(getContext(), "cGameId_" + gameId);
        XGPushManager.setTag(getContext(), "channelId_" + channelId);
        XiaomiMessageReceiver.setGameId(gameId);
        XiaomiMessageReceiver.setChannelId(channelId);
    }

    // game id and channel are read from the installed APK file
    private void readChannelInfo() {
        final String gameIdKey = "cGameId";
        try {
            String apkPath = context.getPackageCodePath();
            File apkFile = new File(apkPath);
            // Integer.valueOf throws NumberFormatException when the value read is null or not a
            // number, which lands in the fallback below.
            gameId = Integer.valueOf(ChannelReader.readValue(apkFile, gameIdKey));
            SharedPreferences prefs2 = context.getSharedPreferences("gametools", 0);
            // A zero id in the APK falls back to the last positive id saved in "gametools"; a
            // nonzero id is saved there for that purpose.
            if(gameId == 0) {
                if (prefs2.getInt("GAMEID", 0) > 0) {
                    gameId = prefs2.getInt("GAMEID", 0);
                }
            } else {
                prefs2.edit().putInt("GAMEID", gameId).commit();
            }
            String c = ChannelReader.readChannel(apkFile);
            // channelName keeps its "" default when no channel is found.
            if(c != null){
                channelName = c;
            }
            // An empty channel becomes "1", and a nonzero game id is appended. Channel "abc" with
            // 10014 gives "abc_10014", an empty channel gives "1_10014", and game id 0 gives just
            // "abc".
            channelId = ((TextUtils.isEmpty(c)?"1":c)+(gameId==0?"":"_"+gameId));
        } catch (NumberFormatException e) {
            // Both failures reset to game 10014 and channel "1"; channelName is left as it was.
            gameId = 10014;
            channelId = "1";
            e.printStackTrace();
        } catch (IOException e) {
            gameId = 10014;
            channelId = "1";
            e.printStackTrace();
        }

        LogUtil2.log("game id "+gameId+"  channel "+channelId);
    }

    public Context getContext() {
        if(context == null) {
            throw new IllegalStateException("please call init first");
        }
        return context;
    }

    /**
     * Created with the instance on the main looper. Message 1 carries the user id in obj and the
     * retries left in arg1, and it re-enters registerXGPush.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    registerXGPush(context, (String) msg.obj, msg.arg1);
                    break;
                }
            }
        }
    };

    public Handler getHandler() {
        return handler;
    }

    private String channelName = "";

    public void registerMiPush() {
        if(isMainProcess()) {
            MiPushClient.registerPush(this.context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
    }

    /**
     * A failure to enable XGPro is reported, but registration still goes ahead with 3 retries, so
     * there are at most 4 attempts in all.
     */
    public void initXGPush(final Context context, String otherId) {

        LogUtil2.e("test", "initXGPush uid = "+otherId);

        try {
            XGPro.enableXGPro(context.getApplicationContext(), true);
        } catch (Exception e) {
            e.printStackTrace();
            StatReporter.reportPushRegisterFail("Exception");
        }

        registerXGPush(context, otherId, 3);
    }

    // on failure, retries up to retryCount more times, 10 seconds apart
    private void registerXGPush(final Context context, final String uid, final int retryCount) {
        XGPushManager.registerPush(context, uid, new XGIOperateCallback() {

            @Override
            public void onFail(Object arg0, int arg1, String arg2) {
                LogUtil2.e("test", "onFail  arg0 = "+arg0 + "  arg1 = "+arg1 + "  arg2 = "+arg2);
                StatReporter.reportPushRegisterFail("onFail  arg0 = "+arg0 + "  arg1 = "+arg1 + "  arg2 = "+arg2);

                // Example: starting at 3, successive failures schedule retries with 2, 1 and 0
                // left, each 10000 ms after the failure; a failure with 0 left stops.
                if(retryCount > 0 && handler != null) {
                    Message msg = handler.obtainMessage(1, uid);
                    msg.arg1 = (retryCount - 1);
                    handler.sendMessageDelayed(msg, 10000);
                }
            }

            @Override
            public void onSuccess(Object arg0, int arg1) {
                LogUtil2.e("test", "onSuccess  arg0 = "+arg0 + "  arg1 = "+arg1);
                StatReporter.reportPushRegisterSuccess("onSuccess  arg0 = "+arg0 + "  arg1 = "+arg1);
            }
        });
    }

    private void initImageLoader(Context context) {
        int memoryClass = AndroidUtils.getMemoryClass(this.context);
        final long max = Runtime.getRuntime().maxMemory();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this.context);
        // Keeps only one decoded size of each image in memory.
        builder.denyCacheImageMultipleSizesInMemory();
        // The memory cache gets a tenth of the memory class in bytes: a class of 128 gives
        // 134217728 / 10 = 13421772 bytes, logged as 12 after integer division.
        int mem = memoryClass * 1024 * 1024 / 10;
        builder.memoryCache(new LargestLimitedMemoryCache(mem));
        // The disc cache is capped at 50 MB in the default temp directory.
        builder.discCache(new TotalSizeLimitedDiscCache(new File(AppDirs.getDefaultTempPath()), 50 * 1024 * 1024));
        // LIFO loads the most recently requested images first.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        TLog.i("GameTools", String.format("memory:%d,max:%d,img_load_max:%d", memoryClass, max, mem / (1024 * 1024)));

        DisplayImageOptions.Builder builder2 = new DisplayImageOptions.Builder();
        builder2.cacheInMemory(true);
        builder2.cacheOnDisc(true);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888 and drops alpha; dithering
        // softens the banding from fewer colors.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        builder2.decodingOptions(options);
        builder2.imageScaleType(ImageScaleType.EXACTLY);
        builder.defaultDisplayImageOptions(builder2.build());

        ImageLoader.getInstance().init(builder.build());
    }

    public String getChannelId() {
        // The concatenation turns a null channelId, as it is before init, into the string "null".
        return ""+channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getGameId() {
        return gameId;
    }

    public boolean isGameIdInRange() {
        // True for 10001 through 19999 inclusive.
        return gameId > 10000 && gameId <= 19999;
    }

    // only true on Xiaomi devices when running in the app's main process
    private boolean isMainProcess(){

        if(Build.BRAND.toLowerCase().contains("xiaomi")) {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();
            // A process counts as the main one when it has this pid and its name equals the
            // package name.
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Push for the signed-in user, as the welcome screen starts it: XG push registers under the
     * user id.
     */
    public void initForUser(Application application, String userId) {
        initXGPush(application, userId);
    }

    /**
     * Push that follows a login and needs no user id: Xiaomi push.
     */
    public void initAfterLogin() {
        registerMiPush();
    }
}
