package com.tencent.gamehelper.ui.window;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;

/**
 * Keeps the state of the floating open-black (team room) window that the main and chat screens
 * show, and tells them about it through ON_OPENBLACK_WINDOW_CHANGE. With no team room there is no
 * state, and the screens hide the window.
 */
public class BattleWindowManager2 {
    private static final BattleWindowManager2 instance = new BattleWindowManager2();

    private BattleWindowState currentState;

    public static BattleWindowManager2 getInstance() {
        return instance;
    }

    public BattleWindowState getCurrentState() {
        return currentState;
    }

    /** A screen came to the front: it is told the current state. */
    public void refreshWindows() {
        EventCenter.getInstance().postEvent(EventId.ON_OPENBLACK_WINDOW_CHANGE, currentState);
    }

    public static class BattleWindowState {
        /** 1 show, 2 refresh, 3 hide. */
        public int type;
        public int gameId;
        public long roleId;
        public long ownerRoleId;
        /** 3 when the room is over. */
        public int status;
        public int offsetX;
        public int offsetY;
        public Object data;
        public Object extra;
    }
}
