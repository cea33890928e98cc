/*
 * Keeps a map from each EventId to a copy-on-write listener list. The first registration for an id
 * creates its list under a lock on the map, and each listener is added only once. Posting iterates
 * over a snapshot of the list and calls eventProc synchronously, so adding or removing a listener
 * during a dispatch does not change the delivery in progress. post, sendEvent, notify and dispatch
 * are aliases of postEvent; addListener is an alias of registerListener.
 */
package com.tencent.gamehelper.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app-wide event bus. Listeners register per {@link EventId}; an event is handed to each of
 * them at once, on the thread that sent it.
 */
public class EventCenter {
    private static final EventCenter INSTANCE = new EventCenter();

    private final Map<EventId, List<EventListener>> listeners = new ConcurrentHashMap<>();

    public static EventCenter getInstance() {
        return INSTANCE;
    }

    /**
     * Registering the same listener again for the same id is ignored, because addIfAbsent compares
     * with equals.
     */
    public void registerListener(EventId eventId, EventListener listener) {
        List<EventListener> list = listeners.get(eventId);
        // The second check inside the lock stops two threads from each putting a new list for the
        // same id, which would drop one of the two listeners.
        if (list == null) {
            synchronized (listeners) {
                list = listeners.get(eventId);
                if (list == null) {
                    list = new CopyOnWriteArrayList<>();
                    listeners.put(eventId, list);
                }
            }
        }
        ((CopyOnWriteArrayList<EventListener>) list).addIfAbsent(listener);
    }

    public void addListener(EventId eventId, EventListener listener) {
        registerListener(eventId, listener);
    }

    public void removeListener(EventId eventId, EventListener listener) {
        List<EventListener> list = listeners.get(eventId);
        if (list != null) {
            // Removing a listener that was never registered, or removing from an id that has no
            // list, does nothing.
            list.remove(listener);
        }
    }

    public void postEvent(EventId eventId, Object param) {
        List<EventListener> list = listeners.get(eventId);
        if (list == null) {
            return;
        }
        // An exception thrown by a listener reaches the poster and stops delivery to the listeners
        // after it.
        for (EventListener listener : list) {
            listener.eventProc(eventId, param);
        }
    }

    public void post(EventId eventId, Object param) {
        postEvent(eventId, param);
    }

    public void sendEvent(EventId eventId, Object param) {
        postEvent(eventId, param);
    }

    public void notify(EventId eventId, Object param) {
        postEvent(eventId, param);
    }

    public void dispatch(EventId eventId, Object param) {
        postEvent(eventId, param);
    }
}
