/*
 * A singleton wrapper over one SharedPreferences file, "TGT_GLOBAL_SPF", opened in multi-process
 * mode on first use from AppInitializer's context. AppInitializer.init must therefore run before
 * any call. Every write commits synchronously. Besides typed getters and setters, it keeps WeChat
 * open ids and tokens per account under prefixed keys, and reads wtlogin user info and tickets for
 * a uin.
 */
package com.tencent.gamehelper.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

public class AppPrefs {
    /**
     * Built at class load from AppConfig.gameId, so these keys also depend on AppInitializer.init
     * having run first.
     */
    public static final String splashScreenJsonKey = "SPLASHSCREEN_JSON_" + AppConfig.gameId;
    public static final String advertisementJsonKey = "ADVERTISEMENT_JSON_" + AppConfig.gameId;

    private static volatile AppPrefs instance = null;

    private AppPrefs() {
    }

    public static AppPrefs getInstance() {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    instance = new AppPrefs();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs;
    public SharedPreferences getPrefs() {
        // Opened once and cached; getContext throws IllegalStateException if init has not run.
        if (prefs == null) {
            prefs = AppInitializer.getInstance().getContext().getSharedPreferences("TGT_GLOBAL_SPF", Context.MODE_MULTI_PROCESS);
        }
        return prefs;
    }

    public String getString(String name) {
        // Missing keys read as "".
        return getPrefs().getString(name, "");
    }

    public void putString(String name, String value) {
        getPrefs().edit().putString(name, value).commit();
    }

    public int getInt(String name) {
        return getInt(name, 0);
    }

    public int getInt(String name, int defVale) {
        int var = defVale;
        try {
            var = getPrefs().getInt(name, defVale);
        } catch (ClassCastException e) {
            getPrefs().edit().remove(name).commit();
        }
        return var;
    }

    public void putInt(String name, int value) {
        getPrefs().edit().putInt(name, value).commit();
    }

    public boolean putIntCommit(String name, int value) {
        // Unlike putInt, this returns whether the commit succeeded.
        return getPrefs().edit().putInt(name, value).commit();
    }

    public void putLong(String name, long value) {
        getPrefs().edit().putLong(name, value).commit();
    }

    public long getLong(String name) {
        return getPrefs().getLong(name, 0);
    }

    public boolean getBoolean(String name) {
        return getPrefs().getBoolean(name, false);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return getPrefs().getBoolean(name, defaultValue);
    }

    public void putBoolean(String name, boolean value) {
        getPrefs().edit().putBoolean(name, value).commit();
    }

    public void remove(String name) {
        getPrefs().edit().remove(name).commit();
    }

    public WloginSimpleInfo getUserInfo(String uin) {
        WtloginHelper helper = new WtloginHelper(AppInitializer.getInstance().getContext());
        WloginSimpleInfo info = new WloginSimpleInfo();
        helper.GetBasicUserInfo(uin, info);
        return info;
    }

    public Ticket getLocalTicket(String uin, int sigType) {
        WtloginHelper helper = new WtloginHelper(AppInitializer.getInstance().getContext());
        Ticket ticket = helper.GetLocalTicket(uin, 1600000018L, sigType);
        return ticket;
    }

    public boolean contains(String name) {
        return getPrefs().contains(name);
    }

    public String getOpenId(String accountId) {
        return getString("WXACCOUNT_APP_OPENID_PREFIX_"+accountId);
    }

    public String getAccessToken(String accountId) {
        return getString("WXACCOUNT_ACCESS_TOKEN_PREFIX_"+accountId);
    }

    public String getRefreshToken(String accountId) {
        return getString("WXACCOUNT_REFRESH_TOKEN_PREFIX_"+accountId);
    }

    public void putOpenId(String accountId, String openId) {
        // A null or empty account id writes nothing, so a bare prefix is never stored as a key,
        // and the getters read "" for it.
        if(!TextUtils.isEmpty(accountId)) {
            putString("WXACCOUNT_APP_OPENID_PREFIX_" + accountId, openId);
        }
    }

    public void putAccessToken(String accountId, String at) {
        if(!TextUtils.isEmpty(accountId)) {
            putString("WXACCOUNT_ACCESS_TOKEN_PREFIX_" + accountId, at);
        }
    }

    public void putRefreshToken(String accountId, String rt) {
        if(!TextUtils.isEmpty(accountId)) {
            putString("WXACCOUNT_REFRESH_TOKEN_PREFIX_" + accountId, rt);
        }
    }

    public void clearWxAccount() {
        // Keys are read from getAll, while each removal goes through remove with its own commit.
        Map<String, ?> all = getPrefs().getAll();
        if(all == null || all.keySet() == null) return;
        for(String key : all.keySet()) {
            if(key == null) continue;
            if(key.startsWith("WXACCOUNT_APP_OPENID_PREFIX_")
                    || key.startsWith("WXACCOUNT_ACCESS_TOKEN_PREFIX_")
                    || key.startsWith("WXACCOUNT_REFRESH_TOKEN_PREFIX_")) {
                remove(key);
            }
        }
    }
}
