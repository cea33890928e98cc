package com.tencent.game.pluginmanager.config.pojo;

import com.tencent.common.model.NonProguard;

import java.util.List;

/**
 * One config file: its version and one entry per device maker (see BaseConfigItem).
 */
public abstract class IConfig<T extends BaseConfigItem> implements NonProguard {

    public int version;

    public List<T> configs;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{version=" + version + ", configs=" + configs + '}';
    }
}
