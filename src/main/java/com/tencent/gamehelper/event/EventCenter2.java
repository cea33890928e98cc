/*
 * Records each registration it makes in two lists, eventIds and registered, which register keeps
 * aligned by index. unregisterAll walks the two lists pairwise, removes each pair from
 * EventCenter, and then clears both lists. The other register and remove methods are aliases of
 * these two.
 */
package com.tencent.gamehelper.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers one owner's listeners with {@link EventCenter} and remembers them, so that the owner
 * can drop all of its registrations at once (onDestroy) without touching anyone else's.
 */
public class EventCenter2 {
    private final List<EventId> eventIds = new ArrayList<>();
    private final List<EventListener> registered = new ArrayList<>();

    public synchronized void register(EventId eventId, EventListener listener) {
        EventCenter.getInstance().registerListener(eventId, listener);
        // Both lists grow together under the same lock, so index i always pairs an id with its
        // listener.
        eventIds.add(eventId);
        registered.add(listener);
    }

    public void addListener(EventId eventId, EventListener listener) {
        register(eventId, listener);
    }

    public void registerListener(EventId eventId, EventListener listener) {
        register(eventId, listener);
    }

    public void addEventListener(EventId eventId, EventListener listener) {
        register(eventId, listener);
    }

    public void registerEvent(EventId eventId, EventListener listener) {
        register(eventId, listener);
    }

    /**
     * A pair recorded twice here was stored only once in EventCenter, so the second removal finds
     * nothing to remove.
     */
    public synchronized void unregisterAll() {
        for (int i = 0; i < eventIds.size(); i++) {
            EventCenter.getInstance().removeListener(eventIds.get(i), registered.get(i));
        }
        eventIds.clear();
        registered.clear();
    }

    public void removeAll() {
        unregisterAll();
    }

    public void clear() {
        unregisterAll();
    }

    public void unregister() {
        unregisterAll();
    }
}
