/*
 * Each override only forwards to BaseEventHandler, and onGameStart and onGameDestroy are inherited
 * unchanged, so an instance behaves exactly like the base class.
 */
package com.tencent.game.pluginmanager.event;

public class GameEventHandler extends BaseEventHandler {
    @Override
    public void start() {
        super.start();
    }

    @Override
    public void startCapture() {
        super.startCapture();

    }

    @Override
    public void onGameState(String roleId, boolean started) {
        super.onGameState(roleId, started);

    }

    @Override
    public void onGameHeartbeat(String roleId, boolean started) {
        super.onGameHeartbeat(roleId, started);
    }

    @Override
    public void onGameEvent(String roleId, String desc, String time) {
        super.onGameEvent(roleId, desc, time);
    }

}
