/*
 * Keeps one list of listeners per class in a single process-wide instance. post looks up the list
 * for the object's runtime class and calls each listener in turn on the caller's thread. Adding
 * and removing are synchronized, but post reads without a lock and relies on the concurrent map
 * and the copy-on-write lists.
 */
package com.tencent.base.notification;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each posted object to the listeners added for its class, at once, on the posting thread.
 */
public class NotificationCenter {
    private static final NotificationCenter INSTANCE = new NotificationCenter();

    private final Map<Class<?>, List<NotificationListener<?>>> listeners = new ConcurrentHashMap<>();

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    public synchronized <T> void addListener(Class<T> type, NotificationListener<T> listener) {
        List<NotificationListener<?>> list = listeners.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(type, list);
        }
        // A listener added twice for the same type is kept only once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized <T> void removeListener(Class<T> type, NotificationListener<T> listener) {
        List<NotificationListener<?>> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    @SuppressWarnings("unchecked")
    public void post(Object notification) {
        // Only an exact class match is found, so an instance of a subclass does not reach
        // listeners added for its superclass.
        List<NotificationListener<?>> list = listeners.get(notification.getClass());
        if (list == null) {
            return;
        }
        // Iterating a copy-on-write list walks a snapshot, so a listener can remove itself during
        // delivery.
        for (NotificationListener<?> listener : list) {
            ((NotificationListener<Object>) listener).onNotification(notification);
        }
    }
}
