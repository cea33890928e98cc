package com.tencent.gamehelper.ui.moment.listener;

/**
 * The list view that pages a moment list through its adapter; FeedPageState keeps it as adapter.
 */
public interface FeedListHost {
}
