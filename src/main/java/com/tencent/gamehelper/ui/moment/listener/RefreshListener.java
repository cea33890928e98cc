package com.tencent.gamehelper.ui.moment.listener;

/**
 * Told when the user pulls a moment list down to refresh it.
 */
public interface RefreshListener {
    void onRefresh();
}
