package com.tencent.gamehelper.ui.moment.listener;

/**
 * The screen that hosts a moment list (fragment or activity). Its list view and page state keep a
 * reference to it.
 */
public interface MomentCallback {
}
