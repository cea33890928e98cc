/*
 * Adds notification shielding to the base handling: state and heartbeat callbacks also set
 * NotificationMonitorService's in-game flag, which that service checks before it collects other
 * apps' notifications. The other overrides only forward to the base class.
 */
package com.tencent.game.pluginmanager.event;

import com.tencent.game.pluginmanager.notification.NotificationMonitorService;

public class GameEventHandlerV18 extends BaseEventHandler {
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
        // A false flag stops further shielding but leaves already collected notifications in the
        // service's map.
        NotificationMonitorService.setInGame(started);

    }

    @Override
    public void onGameHeartbeat(String roleId, boolean started) {
        super.onGameHeartbeat(roleId, started);
        NotificationMonitorService.setInGame(started);
    }

    @Override
    public void onGameEvent(String roleId, String desc, String time) {
        super.onGameEvent(roleId, desc, time);
    }

    @Override
    public void onGameDestroy() {
        super.onGameDestroy();
    }
}
