package com.tencent.gamehelper.utils;

/**
 * A result handed back with any number of values.
 */
public interface Callback {
    void callback(Object... extra);
}
