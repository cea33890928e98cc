package com.tencent.game.pluginmanager;

/**
 * State of the running game, as the game client last reported it to AIDLRemoteService. Lives in
 * MainApplication of the ":game" process.
 */
public class GameContext {
    public volatile boolean inGame;
    /** When the game was last reported as running. */
    public volatile long inGameTime;
    /** When the game's SDK reported that it was initialised. */
    public volatile long sdkInitTime;
}
