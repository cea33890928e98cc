// Stand-in for the TVK video SDK's NetworkUtils (library code): whether the device has a
// connected network, asked of ConnectivityManager through the SDK's context.
package com.tencent.qqlive.mediaplayer.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.qqlive.mediaplayer.config.ContextHolder;

public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        Context context = ContextHolder.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
