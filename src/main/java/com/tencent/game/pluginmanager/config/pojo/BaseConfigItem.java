/*
 * Base type for the items in a config's list, carrying a package name and the manufacturer that
 * ConfigLoader matches against the device, where "*" matches any device.
 */
package com.tencent.game.pluginmanager.config.pojo;

import com.tencent.common.model.NonProguard;

/**
 * 每项配置
 */

public class BaseConfigItem implements NonProguard {

    public String pkg;

    public String manufacturer;

    /**
     * Only checks for null; subclasses declare their own static isValid with stricter rules.
     */
    public static boolean isValid(BaseConfigItem item) {
        return item != null;
    }

    @Override
    public String toString() {
        return "BaseConfigItem{" +
                "pkg='" + pkg + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                '}';
    }
}
