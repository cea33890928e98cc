package com.tencent.game.pluginmanager.config.pojo;

/**
 * 短信应用的无障碍配置: the messaging app's package (pkg) and the text of the button that marks
 * a new message read.
 */
public class MMSAccInfoList extends IConfig<MMSAccInfoList.MMSAccConfig> {

    public static class MMSAccConfig extends BaseConfigItem {

        public String btnTxt;
    }
}
