/*
 * Callbacks that a game-event source drives. The implementations here treat the boolean of
 * onGameState and onGameHeartbeat as "game running", not as an error flag.
 */
package com.tencent.game.pluginmanager.event;

public interface EventHandler {

    void start();

    void onGameStart(final String requestId, final String playersInfo);

    void onGameEvent(String roleId, String desc, String time);

    void onGameState(String roleId, boolean error);

    void startCapture();

    void onGameHeartbeat(String roleId, boolean error);

    void onGameDestroy();
}
