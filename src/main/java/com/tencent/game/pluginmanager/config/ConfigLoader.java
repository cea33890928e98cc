/*
 * Loads a typed JSON config from a cached file in the app config directory and from the bundled
 * assets, keeps whichever copy has the higher version, and reduces it to the one item matching
 * this device's manufacturer. loadConfig reads both copies through the private ConfigSource
 * wrapper. fetchRemoteConfig downloads a copy, writes it to the same cache file when it beats the
 * asset version, and returns its device item. A later loadConfig reads that written file as the
 * local copy, so both calls must use the same file name. Any read or parse failure is logged and
 * treated as a missing copy.
 */
package com.tencent.game.pluginmanager.config;

import android.os.Build;

import com.google.gson.Gson;
import com.tencent.common.log.TLog;
import com.tencent.common.util.AppDirs;
import com.tencent.game.pluginmanager.config.pojo.BaseConfigItem;
import com.tencent.game.pluginmanager.config.pojo.IConfig;
import com.tencent.gamehelper.MainApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * 用于加载配置，支持从本地文件, asserts目录, 远程服务器端更新配置
 */
public class ConfigLoader {

    private static final String TAG = "ConfigHelper";


    /**
     * 加载本地缓存文件
     */
    private static <T extends IConfig> T loadLocalConfig(Class<T> type, String fileName) {
        // Stays null when the file is absent or Gson throws; every Throwable is caught, so a bad
        // cache file reads as no local config.
        T n = null;
        Gson gson = new Gson();
        try {
            File file = getLocalFile(fileName);
            TLog.i(TAG, "local file " + fileName + " exist:" + file.exists());
            if (file.exists()) {
                InputStreamReader input = new InputStreamReader(new FileInputStream(file),
                        Charset.forName("UTF-8"));
                try {
                    // Gson returns null for empty input, which callers treat the same as a missing
                    // file.
                    n = gson.fromJson(input, type);
                } finally {
                    input.close();
                }
                return n;
            }
        } catch (Throwable e) {
            TLog.e(TAG, fileName + e.getMessage());
        }
        return n;
    }

    /**
     * 缓存文件路径
     */
    public static File getLocalFile(String fileName) {
        // Local copies live under AppDirs.getConfigPath(); fetchRemoteConfig writes into the same
        // directory, so this path is shared by reading and writing.
        return new File(AppDirs.getConfigPath(), fileName);
    }

    /**
     * 加载assets配置
     */
    private static <T extends IConfig> T loadAssetConfig(Class<T> type, String fileName) {
        T n = null;
        Gson gson = new Gson();
        try {
            // Opens the asset with the same name as the cache file, so one name identifies both
            // copies.
            InputStreamReader input =
                    new InputStreamReader(MainApplication.getAppContext().getAssets().open(fileName),
                            Charset.forName("UTF-8"));
            try {
                n = gson.fromJson(input, type);
            } finally {
                input.close();
            }
        } catch (Throwable e) {
            TLog.e(TAG, fileName + " " + e.getMessage());
        }
        return n;
    }


    @SuppressWarnings({"TryFinallyCanBeTryWithResources"})
    public <T extends IConfig, Z extends BaseConfigItem> Z loadConfig(
            String from,
            Class<T> tclass) {
        long s = System.currentTimeMillis();

        IConfig config = null;
        ConfigSource source = new DefaultConfigSource<T>();

        try {
            // Both copies are read from storage on every call; neither is kept in memory here.
            IConfig localConfig = source.loadLocalConfig(tclass, from);
            IConfig assetConfig = source.loadAssetConfig(tclass, from);

            TLog.i(TAG,
                    "assets config is null:" + (null == assetConfig) + ", " + from);

            // Choice by version: local 5 with asset 3 keeps local, while local 3 with asset 3, or
            // local 2 with asset 3, takes the asset, because only a strictly greater local version
            // wins.
            if (null == localConfig && null == assetConfig) {
                TLog.i(TAG, "no config " + from);
            } else if (null == localConfig && null != assetConfig) { //   if local config is invalid
                TLog.i(TAG, "use assets config " + from);
                config = assetConfig;
            } else if (null != localConfig && null == assetConfig) { //   if asset version is invalid
                TLog.i(TAG, "use localConfig " + from);
                config = localConfig;
            } else if (null != localConfig && null != assetConfig && localConfig.version > assetConfig.version) { //   if both of the configuragtion are valid
                config = localConfig;
                TLog.i(TAG, "local version newer, use local " + from);
            } else {
                config = assetConfig;
                TLog.i(TAG, "assets version newer, use assets " + from);
                // On a tie or an older local copy the cache file is removed so the stale download
                // is not read again; a failed delete is ignored.
                File file = ConfigLoader.getLocalFile(from);
                if (file != null && file.delete()) {
                    TLog.i(TAG, "delete local stale file:" + file);
                }
            }
        } catch (Throwable e) {
            // A throw here leaves config null, so the method returns null.
            TLog.e(TAG, "", e);
        }
        TLog.i(TAG, "parseConfig " + from + " takes " + (System.currentTimeMillis() - s)
                + "ms, final config:" + config);
        // Returns only the device-matching item, not the whole config, and null when config is
        // null or no item matches.
        return pickItemForDevice(config);

    }

    /**
     * 获取网络配置, 网络获取应该异步线程
     */
    @SuppressWarnings({"TryFinallyCanBeTryWithResources"})
    public <T extends IConfig, Z extends BaseConfigItem> Z fetchRemoteConfig(String url,
                                                                             Class<T> resultClz,
                                                                             String cachedFileName) {
        FileOutputStream fos = null;
        Gson gson = new Gson();
        try {
            // Blocks on the download, so callers run this off the main thread as the class comment
            // asks.
            byte[] result = HttpDownloader.download(url).data;
            if (null == result) {
                TLog.i(TAG, "remote config is null, url:" + url);
                return null;
            }
            T config = gson.fromJson(new String(result, Charset.forName("UTF-8")), resultClz);
            if (config == null) {
                TLog.i(TAG, "remote config is null, url:" + url);
                return null;
            }

            // The remote copy is compared with the asset copy, not with the current cache file:
            // remote version 4 against asset 4 is ignored and null is returned, while remote 5 is
            // written and used.
            IConfig assetConfig = loadAssetConfig(resultClz, cachedFileName);
            if (assetConfig == null || config.version > assetConfig.version) {
                File file = new File(AppDirs.getConfigPath(),
                        cachedFileName);
                fos = new FileOutputStream(file);
                // The raw downloaded bytes are stored rather than a re-serialized object, so the
                // next loadConfig parses exactly what the server sent.
                fos.write(result);
                fos.close();
                TLog.i(TAG, "save from network, file:" + cachedFileName);
                return pickItemForDevice(config);
            } else {
                TLog.i(TAG, "ignore remote version, file:" + cachedFileName);
            }
        } catch (Throwable e) {
            TLog.e(TAG, url, e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // no op
                }
            }
        }
        // Null covers a failed download, an unparsable body, a version not above the asset's, or
        // any thrown error.
        return null;
    }


    /**
     * Scans config.configs in list order and returns the first BaseConfigItem whose manufacturer
     * equals Build.MANUFACTURER ignoring case or is "*", so a wildcard entry placed before a
     * specific one shadows it. The cast to Z is unchecked, so the caller's declared type must
     * match the item class inside the config or the caller gets a ClassCastException.
     */
    private <T extends IConfig, Z extends BaseConfigItem> Z pickItemForDevice(T config) {
        if (config == null || config.configs == null || config.configs.isEmpty()) {
            return null;
        }
        for (Object object : config.configs) {
            // Elements that are not BaseConfigItem are skipped.
            if (object instanceof BaseConfigItem) {
                BaseConfigItem capDelayConfig = (BaseConfigItem) object;
                if (Build.MANUFACTURER.equalsIgnoreCase(capDelayConfig.manufacturer) || "*"
                        .equals(capDelayConfig.manufacturer)) {
                    TLog.i(TAG, "build.model:" + Build.MANUFACTURER);
                    return (Z) object;
                }
            }
        }
        TLog.i(TAG, "no config found, build.model:" + Build.MODEL);
        return null;
    }

    /**
     * Where can we get configuration from
     */
    private static class DefaultConfigSource<T extends IConfig> implements ConfigSource {
        /**
         * Forwards to the static loaders so loadConfig can read both copies through the
         * ConfigSource interface.
         */
        @Override
        public IConfig loadLocalConfig(Class type, String fileName) {
            return ConfigLoader.loadLocalConfig(type, fileName);
        }

        @Override
        public IConfig loadAssetConfig(Class type, String fileName) {
            return ConfigLoader.loadAssetConfig(type, fileName);
        }
    }

    private interface ConfigSource<T> {
        <T extends IConfig> T loadLocalConfig(Class<T> type, String fileName);

        <T extends IConfig> T loadAssetConfig(Class<T> type, String fileName);
    }

}
