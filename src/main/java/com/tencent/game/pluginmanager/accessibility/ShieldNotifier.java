package com.tencent.game.pluginmanager.accessibility;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.MainApplication;

/**
 * Tells the screen that set up a shield whether the accessibility service it needs is on.
 */
public class ShieldNotifier {

    private static ShieldNotifier instance;

    private int shieldType = -1;

    public static synchronized ShieldNotifier getInstance() {
        if (instance == null) {
            instance = new ShieldNotifier();
        }
        return instance;
    }

    /**
     * shieldType -1 stops; any other type reports to the callback at once whether the
     * accessibility service is enabled.
     */
    public void start(int shieldType, StateCallback callback) {
        TLog.i("ShieldNotifier", "start shieldType:" + shieldType + ", last:" + this.shieldType);
        this.shieldType = shieldType;
        if (shieldType != -1 && callback != null) {
            callback.onStateChanged(MyAccessibilityService.isAccessibilityEnabled(MainApplication.getAppContext()));
        }
    }
}
