/*
 * Keeps one process-wide monitor. After init has stored a context, it listens for connectivity
 * broadcasts and reposts each one as an EventCenter event that carries the current active
 * NetworkInfo, which may be null. getNetworkType classifies that same NetworkInfo on demand.
 */
package com.tencent.gamehelper.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;

/**
 * Watches connectivity. getNetworkType gives 0 for no network, 2 for a mobile network and 4 for
 * Wi-Fi (or Ethernet); each change is posted as ON_NETWORK_STATE_CHANGE with the NetworkInfo.
 */
public class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    private Context context;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            EventCenter.getInstance().postEvent(EventId.ON_NETWORK_STATE_CHANGE, activeNetwork());
        }
    };

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx) {
        // Only the first init registers the receiver; later calls return here, so the receiver is
        // never registered twice.
        if (context != null) {
            return;
        }
        // The application context is preferred so the registration is not tied to the lifetime of
        // an activity that was passed in.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public int getNetworkType() {
        NetworkInfo info = activeNetwork();
        // The result is 0 before init, and also when no network is active or the active one is not
        // connected.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        int type = info.getType();
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return 4;
        }
        // Every other connected type counts as mobile and gives 2.
        return 2;
    }

    private NetworkInfo activeNetwork() {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
