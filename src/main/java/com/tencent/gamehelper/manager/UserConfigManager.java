package com.tencent.gamehelper.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.gamehelper.config.AppInitializer;

/**
 * Settings of the logged-in platform user (selected game, selected role per game...), kept in a
 * preferences file of that user, so each account keeps its own. A missing key reads as 0 or null.
 */
public class UserConfigManager {
    private static volatile UserConfigManager sInstance = null;

    public static UserConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (UserConfigManager.class) {
                if (sInstance == null)
                    sInstance = new UserConfigManager();
            }
        }
        return sInstance;
    }

    private SharedPreferences getPrefs() {
        String userId = AccountMgr.getInstance().getPlatformAccountInfo().userId;
        return AppInitializer.getInstance().getContext()
                .getSharedPreferences("user_config_" + userId, Context.MODE_PRIVATE);
    }

    public int getInt(String key) {
        return getPrefs().getInt(key, 0);
    }

    public void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return getPrefs().getLong(key, 0);
    }

    public void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public String getString(String key) {
        return getPrefs().getString(key, null);
    }
}
