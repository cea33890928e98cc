package com.tencent.gamehelper.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.utils.JsonUtils;

/**
 * Records of the update downloads, kept in preferences per APK URL: how far each download thread
 * got (so a download resumes) and the task's state (1 = the APK was downloaded completely).
 */
public class ApkDownloadManager {
    private static volatile ApkDownloadManager instance;
    private final SharedPreferences prefs;

    public static ApkDownloadManager getInstance() {
        if (instance == null) {
            synchronized (ApkDownloadManager.class) {
                if (instance == null) {
                    instance = new ApkDownloadManager();
                }
            }
        }
        return instance;
    }

    private ApkDownloadManager() {
        prefs = AppInitializer.getInstance().getContext().getSharedPreferences("apk_download", Context.MODE_PRIVATE);
    }

    private static String key(String url) {
        return JsonUtils.hash(url);
    }

    /** The file position thread threadId reached, 0 when none was saved. */
    public int getPosition(int threadId, String url) {
        return prefs.getInt("pos_" + threadId + "_" + key(url), 0);
    }

    public void savePosition(int threadId, int position, String url) {
        prefs.edit().putInt("pos_" + threadId + "_" + key(url), position).apply();
    }

    /** Drops the thread positions: the task's progress. */
    public void removeTask(String url) {
        SharedPreferences.Editor editor = prefs.edit();
        String suffix = "_" + key(url);
        for (String k : prefs.getAll().keySet()) {
            if (k.startsWith("pos_") && k.endsWith(suffix)) {
                editor.remove(k);
            }
        }
        editor.apply();
    }

    /** Drops everything recorded for the URL: progress and state. */
    public void deleteRecord(String url) {
        removeTask(url);
        prefs.edit().remove("state_" + key(url)).apply();
    }

    public void updateTaskStatus(String url, int state) {
        prefs.edit().putInt("state_" + key(url), state).apply();
    }

    public void setState(String url, int state) {
        updateTaskStatus(url, state);
    }

    /** True when the APK of the URL was downloaded completely. */
    public boolean isTaskActive(String url) {
        return prefs.getInt("state_" + key(url), 0) == 1;
    }

    public boolean isCached(String url) {
        return isTaskActive(url);
    }
}
