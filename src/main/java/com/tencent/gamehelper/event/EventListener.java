package com.tencent.gamehelper.event;

/**
 * Receives the events a listener registered for, on the thread that sent them.
 */
public interface EventListener {
    void eventProc(EventId eventId, Object param);
}
