/*
 * Collects device, app and memory facts through one lazily created singleton, and owns the worker
 * loopers that other code posts to. init must run first: it stores the Context that the instance
 * getters read and starts the game, network and chat HandlerThreads. Most getters query the system
 * once and cache the answer in a field. An empty string, 0, -1 or null marks a value as not yet
 * read, so an empty or failed read is retried on the next call. getMemoryInfoReport is static and
 * builds a text dump from the context held by AppInitializer instead.
 */
package com.tencent.gamehelper.device;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tencent.gamehelper.config.AppInitializer;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 用户的设备信息（网络、屏幕大小、手机型号等）
 */
public class DeviceInfo {
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile DeviceInfo instance;

    /**
     * Set only by init; each getter that queries the system through it throws a
     * NullPointerException if called before init.
     */
    private Context context;
    //以下信息缓存信息，防止多次调用系统接口
    private String imei;
    private String macAddress;
    /**
     * Not-yet-read markers: densityDpi 0, versionName empty and versionCode -1; each getter
     * re-queries while its marker still holds.
     */
    private int densityDpi = 0;
    private String versionName = "";
    private int versionCode = -1;
    /**
     * Cached {width, height}. getScreenSize returns this same array, so a caller that writes into
     * it changes what later callers see.
     */
    private int[] screenSize;

    private long totalMemory;

    /**
     * All four looper fields stay null until init runs.
     */
    private Looper gameLooper;// 游戏逻辑的线程
    private Looper mainLooper;// 主线程
    private Looper netLooper;// 游戏网络请求线程loop
    private Looper chatLooper;// 聊天线程

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        // The outer check skips locking once the instance exists; the inner check, inside the
        // lock, stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    public Looper getGameLooper() {
        return gameLooper;
    }

    public Looper getNetLooper() {
        return netLooper;
    }

    public Looper getChatLooper() {
        return chatLooper;
    }


    /**
     * 保存上下文并初始化各工作线程的 Looper
     */
    public void init(Context context) {
        this.context = context;

        // getLooper on a started HandlerThread waits until that thread has prepared its Looper, so
        // each looper field is set when init returns. Each call to init starts three more threads.
        HandlerThread ht = new HandlerThread("game_tool");// 游戏业务线程
        ht.start();
        gameLooper = ht.getLooper();
        mainLooper = Looper.getMainLooper();// 主线程

        HandlerThread ht1 = new HandlerThread("net_tool");// 游戏网络请求线程
        ht1.start();
        netLooper = ht1.getLooper();

        HandlerThread ht2 = new HandlerThread("chatmsg");// 聊天线程
        ht2.start();
        chatLooper = ht2.getLooper();
    }

    /**
     * 获得手机的IMEI串号
     */
    public String getImei() {
        // An empty or null cache triggers a fresh TelephonyManager query, so a device that reports
        // no id is queried again on every call.
        if (TextUtils.isEmpty(imei)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        }
        // Concatenating with an empty string turns a null id into the text "null" rather than
        // returning null; getMacAddress and getAppVersionName do the same.
        return imei + "";
    }

    /**
     * 获得mac地址
     */
    public String getMacAddress() {
        if (TextUtils.isEmpty(macAddress)) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // When there is no WifiInfo, the non-empty "unknow" marker is stored, so it stays
            // cached and is never re-queried.
            if (wifiInfo == null) {
                macAddress = "unknow";
            } else {
                macAddress = wifiInfo.getMacAddress();
            }

        }

        return macAddress + "";
    }

    /**
     * 获得像素密度
     */
    public int getDensityDpi() {
        if (densityDpi == 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            densityDpi = dm.densityDpi;
        }
        return densityDpi;
    }

    /**
     * 获取屏幕大小，以px为单位，w * h
     */
    public int[] getScreenSize() {
        // Read only once, so later changes to the display metrics do not update the cached width
        // and height.
        if (screenSize == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenSize = new int[]{dm.widthPixels, dm.heightPixels};
        }
        return screenSize;
    }

    /**
     * 获得手机型号
     */
    public String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获得手机总容量（MB）
     */
    @SuppressLint("NewApi")
    public long getTotalMemoryMb() {
        if (totalMemory == 0) {// 缓存起来，以后用着
            // Measures the size of the internal data partition, not RAM.
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            // API 18 and up report the byte total directly; older releases multiply block count by
            // block size. Example: 2,621,440 blocks of 4096 bytes is 10,737,418,240 bytes, which
            // divided by 1024 twice gives 10240 MB.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                totalMemory = stat.getTotalBytes() / 1024 / 1024;
            } else {
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                totalMemory = (totalBlocks * blockSize) / 1024 / 1024;
            }
        }
        return totalMemory;
    }

    /**
     * cpu的结构，如arm、armv7、x86等
     */
    public String getCpuAbi() {
        // Joins the primary and secondary ABI with '$', e.g. "armeabi-v7a$armeabi".
        return android.os.Build.CPU_ABI + "$" + android.os.Build.CPU_ABI2;
    }

    /**
     * 应用版本名
     */
    public String getAppVersionName() {
        // If the package lookup throws, versionName keeps its empty marker, the caller gets an
        // empty string, and the next call tries again.
        if (TextUtils.isEmpty(versionName)) {
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return versionName + "";
    }

    /**
     * 应用版本号
     */
    public int getAppVersionCode() {
        // On failure the -1 marker remains, so the caller gets -1 and the next call retries the
        // lookup.
        if (versionCode == -1) {
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    /**
     * 手机操作系统的SDK版本
     */
    public String getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT + "";
    }

    /**
     * 手机操作系统的版本  2.1/2.2/2.3/3.0
     */
    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 平台
     */
    public String getPlatform() {
        return "android";
    }

    /**
     * 品牌
     */
    public String getBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * 获取手机内存信息
     */
    public static String getMemoryInfoReport() {
        // Uses AppInitializer's context rather than the one passed to init, so it needs no
        // DeviceInfo instance.
        String value = null;
        try {
            StringBuffer sb = new StringBuffer();

            sb.append("\n" + "=========================MemoryInfo start=======================" + "\n");
            ActivityManager activityManager = (ActivityManager) AppInitializer.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            sb.append(" memoryInfo.availMem " + memoryInfo.availMem + "\n");
            // totalMem exists only from API 16, so older devices omit that line.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                sb.append(" memoryInfo.totalMem " + memoryInfo.totalMem + "\n");
            }
            sb.append(" memoryInfo.lowMemory " + memoryInfo.lowMemory + "\n");
            sb.append(" memoryInfo.threshold " + memoryInfo.threshold + "\n");

            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // TreeMap keeps pids in ascending order, so the per-process sections come out sorted
            // by pid.
            Map<Integer, String> pidMap = new TreeMap<Integer, String>();
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : appProcesses) {
                // The substring match keeps every process whose name contains the package name,
                // such as a "package:suffix" process, not only the main one.
                if (runningAppProcessInfo.processName.contains(AppInitializer.getInstance().getContext().getPackageName())) {
                    pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
                }
            }
            Set<Integer> keys = pidMap.keySet();
            for (int pid : keys) {
                // Queries one pid per call, so each returned MemoryInfo pairs with a known pid and
                // process name.
                int[] pids = new int[1];
                pids[0] = pid;

                Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);
                for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
                    sb.append(String.format(Locale.US, "** MEMINFO in pid %d [%s] **\n", pids[0], pidMap.get(pids[0])));
                    sb.append(" pidMemoryInfo.getTotalPrivateDirty(): " + pidMemoryInfo.getTotalPrivateDirty() + "\n");
                    sb.append(" pidMemoryInfo.getTotalPss(): " + pidMemoryInfo.getTotalPss() + "\n");
                    sb.append(" pidMemoryInfo.getTotalSharedDirty(): " + pidMemoryInfo.getTotalSharedDirty() + "\n");

                    sb.append(" pidMemoryInfo.dalvikPrivateDirty: " + pidMemoryInfo.dalvikPrivateDirty + "\n");
                    sb.append(" pidMemoryInfo.dalvikPss: " + pidMemoryInfo.dalvikPss + "\n");
                    sb.append(" pidMemoryInfo.dalvikSharedDirty: " + pidMemoryInfo.dalvikSharedDirty + "\n");

                    sb.append(" pidMemoryInfo.nativePrivateDirty: " + pidMemoryInfo.nativePrivateDirty + "\n");
                    sb.append(" pidMemoryInfo.nativePss: " + pidMemoryInfo.nativePss + "\n");
                    sb.append(" pidMemoryInfo.nativeSharedDirty: " + pidMemoryInfo.nativeSharedDirty + "\n");

                    sb.append(" pidMemoryInfo.otherPrivateDirty: " + pidMemoryInfo.otherPrivateDirty + "\n");
                    sb.append(" pidMemoryInfo.otherPss: " + pidMemoryInfo.otherPss + "\n");
                    sb.append(" pidMemoryInfo.otherSharedDirty: " + pidMemoryInfo.otherSharedDirty + "\n");
                }
            }

            sb.append("\n" + "=========================MemoryInfo end=======================" + "\n");
            value = sb.toString();
        } catch (Throwable e) {
            value = e.toString();
        }
        return value;
    }


}
