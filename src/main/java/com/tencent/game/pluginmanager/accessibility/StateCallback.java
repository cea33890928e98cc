package com.tencent.game.pluginmanager.accessibility;

/**
 * Told whether a shield that was being set up is on.
 */
public interface StateCallback {

    void onStateChanged(boolean success);
}
