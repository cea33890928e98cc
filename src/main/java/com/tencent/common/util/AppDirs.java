/*
 * Builds the app's storage paths under the external storage root in a tencent/GameHelper folder,
 * computed once at class load, and creates each directory on demand when its getter is called or
 * all at once through createAllDirs.
 */
package com.tencent.common.util;

import android.os.Environment;

import java.io.File;

public class AppDirs {

    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String appRootPath = externalStoragePath + File.separator + "tencent" + File.separator + "GameHelper" + File.separator;

    private static final String logPath = appRootPath + "log";
    private static final String configPath = appRootPath + "config";
    private static final String honorTempPath = appRootPath + "/temp/honor";
    private static final String defaultTempPath = appRootPath + "/temp/default";

    private static final File[] allDirs = new File[]{
            new File(appRootPath),
            new File(logPath),
            new File(configPath),
            new File(honorTempPath),
            new File(defaultTempPath)
    };


    public static String getConfigPath() {
        return ensureDir(configPath);
    }

    public static String getLogPath() {
        return ensureDir(logPath);
    }

    public static String getHonorTempPath() {
        return ensureDir(honorTempPath);
    }

    /**
     * The path is returned even when mkdirs fails, so callers can't tell from the result whether
     * the folder exists.
     */
    private static String ensureDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    public static void createAllDirs() {
        for (File file : allDirs) {
            if (file.exists())
                continue;
            // Stops at the first failure: if the log folder can't be made, the later ones aren't
            // tried.
            if (!file.mkdirs())
                break;
        }
    }

    public static String getDefaultTempPath() {
        return ensureDir(defaultTempPath);
    }
}
