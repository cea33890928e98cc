package com.tencent.common.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences shared by the app's processes (the main one and ":game"). Writes are committed to
 * the file at once; reload() re-reads the file so that another process's writes are seen.
 */
public class MultiProcessPreferences {
    private static final String NAME = "multi_process_prefs";
    private static MultiProcessPreferences instance;

    private final Context context;
    private SharedPreferences prefs;

    private MultiProcessPreferences(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        reload();
    }

    public static synchronized MultiProcessPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new MultiProcessPreferences(context);
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public synchronized void reload() {
        prefs = context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /** Stores a Boolean, Integer, Long, Float or String (any other value as its string). */
    public synchronized void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }
}
