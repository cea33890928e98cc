package com.tencent.game.pluginmanager.event;

/**
 * Game events worth a screenshot. The constant names are the event names the game client sends;
 * the short name goes into the picture's file name and val is the picture type the honor picture
 * tabs filter on.
 */
public enum GameEvent {
    TripleKill(1, "triple"),
    QuataryKill(2, "quatary"),
    PentaKill(3, "penta"),
    Legendary(4, "legendary"),
    Odyssey(5, "odyssey"),
    MVP(6, "mvp");

    private final int val;
    private final String shortName;

    GameEvent(int val, String shortName) {
        this.val = val;
        this.shortName = shortName;
    }

    public int getVal() {
        return val;
    }

    /**
     * The short name of the event the game sent, or the name itself when it is no known event.
     */
    public static String getShortName(String event) {
        for (GameEvent gameEvent : values()) {
            if (gameEvent.name().equals(event)) {
                return gameEvent.shortName;
            }
        }
        return event;
    }

    /**
     * The event with this short name, or null.
     */
    public static GameEvent getEventBy(String shortName) {
        for (GameEvent gameEvent : values()) {
            if (gameEvent.shortName.equals(shortName)) {
                return gameEvent;
            }
        }
        return null;
    }
}
