/*
 * Config whose items each hold two string lists, shieldPkgs and notiTexts, typed so ConfigLoader
 * hands back a NotificationStrConfig for this device.
 */
package com.tencent.game.pluginmanager.config.pojo;

import com.tencent.common.util.CollectionUtils;

import java.util.List;

/**
 * 用于通知拦截
 */
public class ShieldNotificationSetting extends
        IConfig<ShieldNotificationSetting.NotificationStrConfig> {

    public static class NotificationStrConfig extends BaseConfigItem {

        public List<String> shieldPkgs;
        /**
         * 消息标题，文本
         */
        public List<String> notiTexts;

        /**
         * Requires both lists to be non-empty, so an item with either list null or empty is
         * rejected and ConfigManager keeps its previous value.
         */
        public static boolean isValid(NotificationStrConfig config) {
            return config != null
                    && !CollectionUtils.isEmpty(config.notiTexts) && !CollectionUtils.isEmpty(config.shieldPkgs);
        }
    }


}
