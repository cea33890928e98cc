/*
 * Lazily creates and caches one device-specific item for each of three configs (capture delay,
 * notification filter and SMS app setting) using ConfigLoader. On first call each getter fills its
 * field and submits a task through TaskExecutor.executeSerially that downloads the remote copy and
 * replaces the field when the result passes its check. The getters are synchronized on the
 * instance, and the tasks assign fields inside synchronized (ConfigManager.this). A task's update
 * therefore cannot interleave with a getter and is seen by later calls.
 */
package com.tencent.game.pluginmanager.config;

import android.support.annotation.NonNull;

import com.tencent.common.log.TLog;
import com.tencent.common.util.TaskExecutor;
import com.tencent.game.pluginmanager.config.pojo.CaptureConfig;
import com.tencent.game.pluginmanager.config.pojo.MMSAccInfoList;
import com.tencent.game.pluginmanager.config.pojo.ShieldNotificationSetting;

/**
 * 对配置进行管理
 */

public class ConfigManager {

    private CaptureConfig.CapDelayConfig capDelayConfig;
    private ShieldNotificationSetting.NotificationStrConfig notificationStrConfig;
    private MMSAccInfoList.MMSAccConfig mmsAccConfig;

    private ConfigLoader configLoader;

    /**
     * Created on the first getInstance call; that method's class-level lock keeps two callers from
     * building separate instances.
     */
    private static ConfigManager instance;

    /**
     * Returns the only one instance of {@link ConfigManager}.
     */
    public static synchronized final ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return (instance);
    }


    private ConfigManager() {
        configLoader = new ConfigLoader();
    }

    /**
     * 加载截屏延时配置
     */
    public synchronized CaptureConfig.CapDelayConfig getCapDelayConfig() {
        // On first call the local and asset copies are not read here; the task reads them, and the
        // caller gets the 1000 ms default right away.
        if (capDelayConfig == null) {
            final String fileName = "cap_deleay.config";
            final String url =
                    "https://cdn.example/talk/wzry/global_config/cap_deleay.config";
            TaskExecutor.getInstance().executeSerially(new Runnable() {
                @Override
                public void run() {
                    TLog.i("ConfigMgr", "start thread get capDelay");
                    final CaptureConfig.CapDelayConfig config = configLoader
                            .loadConfig(fileName, CaptureConfig.class);
                    // This block waits until the getter releases the lock, so it runs after the
                    // default is assigned, and a valid loaded item then replaces it.
                    synchronized (ConfigManager.this) {
                        if (CaptureConfig.CapDelayConfig.isValid(config)) {
                            capDelayConfig = config;
                        }
                    }
                    // Runs after the local load, so a valid remote item overrides the local or
                    // asset one; a null or invalid result keeps the previous value.
                    final CaptureConfig.CapDelayConfig capDelayConfigSlient =
                            configLoader.fetchRemoteConfig(url, CaptureConfig.class, fileName);
                    synchronized (ConfigManager.this) {
                        if (CaptureConfig.CapDelayConfig.isValid(capDelayConfigSlient)) {
                            capDelayConfig = capDelayConfigSlient;
                        }
                    }
                }
            });
            // Assigned while the lock is held, before the task can write, so the default never
            // overwrites a loaded value.
            capDelayConfig = createDefaultCapDelayConfig();
        }
        return capDelayConfig;
    }

    /**
     * 加载截屏通知的拦截和取消配置
     */
    public synchronized ShieldNotificationSetting.NotificationStrConfig getNotificationStrConfig() {
        if (notificationStrConfig == null) {
            final String fileName = "shield_noti.config";
            final String url =
                    "https://cdn.example/talk/wzry/global_config/" + fileName;
            // Unlike the capture delay, the local and asset copies are read synchronously here,
            // and this getter returns null when neither copy has an item for the device.
            notificationStrConfig = configLoader
                    .loadConfig(fileName, ShieldNotificationSetting.class);
            TaskExecutor.getInstance().executeSerially(new Runnable() {
                @Override
                public void run() {
                    final ShieldNotificationSetting.NotificationStrConfig config =
                            configLoader.fetchRemoteConfig(url, ShieldNotificationSetting.class,
                                    fileName);
                    synchronized (ConfigManager.this) {
                        // Only a non-null item with both lists non-empty replaces the current one.
                        if (ShieldNotificationSetting.NotificationStrConfig.isValid(config)) {
                            notificationStrConfig = config;
                        }
                    }
                }
            });
        }
        return notificationStrConfig;
    }

    public synchronized MMSAccInfoList.MMSAccConfig getMmsAccConfig() {
        if (mmsAccConfig == null) {
            final String fileName = "shield_sms.config";
            final String url =
                    "https://cdn.example/talk/wzry/global_config/" + fileName;
            mmsAccConfig = configLoader
                    .loadConfig(fileName, MMSAccInfoList.class);
            TaskExecutor.getInstance().executeSerially(new Runnable() {
                @Override
                public void run() {
                    TLog.i("ConfigMgr", "start thread getMMSAccConfig");
                    final MMSAccInfoList.MMSAccConfig config =
                            configLoader.fetchRemoteConfig(url, MMSAccInfoList.class,
                                    fileName);
                    synchronized (ConfigManager.this) {
                        // Any non-null remote item is accepted here, with no validity check.
                        if (config != null) {
                            mmsAccConfig = config;
                        }
                    }
                }
            });
        }
        // Falls back to the default so this getter never returns null, even when nothing loads.
        if (mmsAccConfig == null) {
            mmsAccConfig = createDefaultMmsAccConfig();
        }
        return mmsAccConfig;
    }

    private MMSAccInfoList.MMSAccConfig createDefaultMmsAccConfig() {
        MMSAccInfoList.MMSAccConfig config = new MMSAccInfoList.MMSAccConfig();
        config.btnTxt = "已读";
        config.pkg = "com.android.mms";
        return config;
    }

    @NonNull
    private CaptureConfig.CapDelayConfig createDefaultCapDelayConfig() {
        CaptureConfig.CapDelayConfig result = new CaptureConfig.CapDelayConfig();
        // One-second delay used until a configured value arrives.
        result.delayCapInMills = 1000;
        return result;
    }

}
