package com.tencent.base.notification;

/**
 * Receives the notifications of one type posted to {@link NotificationCenter}.
 */
public interface NotificationListener<T> {
    void onNotification(T notification);
}
