// Stand-in for GSDK's GSDKManager (network-quality service). Plain: there is no quality server;
// QueryKartin rates the device's own link (Wi-Fi or cellular signal level through android.net /
// android.telephony) off the main thread and hands the result to the observer on the main thread.
// The delay is not measured (-1).
package com.tencent.gsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Each QueryKartin runs on its own thread and reads the observer only when the answer is posted,
 * so a later SetObserver wins. network_star is 0 before Init, offline, or with no readable signal;
 * otherwise it is the Wi-Fi or cellular level (0–4) plus 1. SetUserName and Init's other arguments
 * are ignored.
 */
public class GSDKManager {
    private static Context appContext;
    private static volatile GHObserver observer;

    public static void Init(Context context, String appId, boolean debug, int zoneId, boolean release, boolean sendEvent) {
        appContext = context.getApplicationContext();
    }

    public static void SetUserName(int platform, String openId) {
    }

    public static void SetObserver(GHObserver ghObserver) {
        observer = ghObserver;
    }

    public static void QueryKartin(String tag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final KartinRet ret = new KartinRet();
                ret.network_star = rateLink();
                ret.jump_direct = -1;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        GHObserver current = observer;
                        if (current != null) {
                            current.OnQueryKartinNotify(ret);
                        }
                    }
                });
            }
        }, "GSDKQuery").start();
    }

    private static int rateLink() {
        if (appContext == null) {
            return 0;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return 0;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
                return WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5) + 1;
            }
            if (Build.VERSION.SDK_INT >= 28) {
                TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                SignalStrength strength = tm == null ? null : tm.getSignalStrength();
                if (strength != null) {
                    return strength.getLevel() + 1;
                }
            }
        } catch (RuntimeException e) {
            // no permission to read the link state
        }
        return 0;
    }
}
