package com.tencent.game.pluginmanager.config.pojo;

/**
 * 截屏延时配置
 */
public class CaptureConfig extends IConfig<CaptureConfig.CapDelayConfig> {

    public static class CapDelayConfig extends BaseConfigItem {

        /**
         * Delay between a game event and its screenshot, in milliseconds.
         */
        public long delayCapInMills;

        public static boolean isValid(CapDelayConfig config) {
            return config != null && config.delayCapInMills >= 0;
        }
    }
}
