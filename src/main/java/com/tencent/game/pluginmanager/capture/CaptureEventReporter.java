/*
 * Turns a game event into a CAP_EVENT statistic that carries the event's name and numeric value,
 * using a lazily created shared instance.
 */
package com.tencent.game.pluginmanager.capture;

import com.tencent.game.pluginmanager.StatReporter;
import com.tencent.game.pluginmanager.event.GameEvent;

import java.util.Properties;

/**
 * Reports each game event that produced a saved screenshot.
 */
public class CaptureEventReporter {

    private static CaptureEventReporter instance;

    public static synchronized CaptureEventReporter getInstance() {
        if (instance == null) {
            instance = new CaptureEventReporter();
        }
        return instance;
    }

    public void report(GameEvent gameEvent) {
        Properties properties = new Properties();
        properties.setProperty("event", gameEvent.name());
        // Properties holds strings, so getVal is appended to an empty string to store it as text.
        properties.setProperty("type", "" + gameEvent.getVal());
        StatReporter.report("CAP_EVENT", properties);
    }
}
