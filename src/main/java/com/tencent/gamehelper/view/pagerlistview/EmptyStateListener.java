package com.tencent.gamehelper.view.pagerlistview;

/**
 * Told after each page load whether the list has no rows.
 */
public interface EmptyStateListener {
    void onEmptyChanged(boolean isEmpty);
}
