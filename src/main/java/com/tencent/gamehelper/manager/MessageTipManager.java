package com.tencent.gamehelper.manager;

import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.storage.SessionStorage;

import org.json.JSONObject;

import java.util.List;

/**
 * Keeps the red-dot tips of unread messages and new moments. The state lives in AppPrefs under
 * the keys the screens read: "new_message_tip_" + gameId or + userId (message tab and head icon),
 * "session_tab_new_message_tip_" + gameId + roleId or + userId (session tab) and
 * "HAVE_NEW_MOMENT_TIP_" + gameId (home tab). Each change is announced with the ADD_TIP_ / HIDE_TIP_
 * events, whose parameter is the game id.
 */
public class MessageTipManager {
    private static volatile MessageTipManager sInstance = null;

    public static MessageTipManager getInstance() {
        if (sInstance == null) {
            synchronized (MessageTipManager.class) {
                if (sInstance == null)
                    sInstance = new MessageTipManager();
            }
        }
        return sInstance;
    }

    /** Unread messages of the owner's sessions of the two session types. */
    private static int unread(long belongId, int type1, int type2) {
        List<Session> sessions = SessionStorage.getInstance().getSelectItemList(
                "(f_sessionType = ? OR f_sessionType = ?) AND f_belongRoleId = ?",
                new String[]{type1 + "", type2 + "", belongId + ""});
        int count = 0;
        for (Session session : sessions) {
            count += session.f_newMsg;
        }
        return count;
    }

    /**
     * Updates the tips from the role's unread sessions (game chats and packs). The game's tip is on while any
     * receiving role of the game has unread messages. Events go out when the game's tip changed,
     * or always with force.
     */
    public void dealMessageTip(Role role, boolean force) {
        if (role == null) {
            return;
        }
        AppPrefs prefs = AppPrefs.getInstance();
        boolean roleHas = unread(role.f_roleId, 0, 2) > 0;
        prefs.putBoolean("session_tab_new_message_tip_" + role.f_gameId + role.f_roleId, roleHas);

        boolean gameHas = roleHas;
        for (Role other : RoleManager.getInstance().getRolesByGameId(role.f_gameId)) {
            if (other.f_receive == 1 && other.f_roleId != role.f_roleId
                    && prefs.getBoolean("session_tab_new_message_tip_" + role.f_gameId + other.f_roleId)) {
                gameHas = true;
            }
        }
        String gameKey = "new_message_tip_" + role.f_gameId;
        boolean changed = prefs.getBoolean(gameKey) != gameHas;
        prefs.putBoolean(gameKey, gameHas);
        if (changed || force) {
            postMessageTip(role.f_gameId, gameHas);
        }
    }

    /**
     * Updates the tips from the platform user's unread sessions (private chats and official
     * accounts). The events name the current game.
     */
    public void dealMessageTip(long userId, boolean force) {
        if (userId <= 0) {
            return;
        }
        AppPrefs prefs = AppPrefs.getInstance();
        boolean userHas = unread(userId, 1, 3) > 0;
        prefs.putBoolean("session_tab_new_message_tip_" + userId, userHas);
        String userKey = "new_message_tip_" + userId;
        boolean changed = prefs.getBoolean(userKey) != userHas;
        prefs.putBoolean(userKey, userHas);
        GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
        if ((changed || force) && game != null) {
            postMessageTip(game.f_gameId, userHas);
        }
    }

    private void postMessageTip(int gameId, boolean show) {
        EventCenter center = EventCenter.getInstance();
        Integer param = Integer.valueOf(gameId);
        center.postEvent(show ? EventId.ADD_TIP_ON_MSG_BOTTOM_BAR : EventId.HIDE_TIP_ON_MSG_BOTTOM_BAR, param);
        center.postEvent(show ? EventId.ADD_TIP_ON_HEAD_ICON : EventId.HIDE_TIP_ON_HEAD_ICON, param);
        center.postEvent(show ? EventId.ADD_TIP_ON_SESSION_TAB : EventId.HIDE_TIP_ON_SESSION_TAB, param);
    }

    public void addTipOnHomePageBar(int gameId) {
        EventCenter.getInstance().postEvent(EventId.ADD_TIP_ON_HOME_PAGE_BOTTOM_BAR, Integer.valueOf(gameId));
    }

    public void hideTipOnHomePageBar(int gameId) {
        EventCenter.getInstance().postEvent(EventId.HIDE_TIP_ON_HOME_PAGE_BOTTOM_BAR, Integer.valueOf(gameId));
    }

    /** Shows or hides the home tab's tip of the current game from its stored moment tip. */
    public void judgeNewMoment() {
        GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
        if (game == null) {
            return;
        }
        if (AppPrefs.getInstance().getBoolean("HAVE_NEW_MOMENT_TIP_" + game.f_gameId)) {
            addTipOnHomePageBar(game.f_gameId);
        } else {
            hideTipOnHomePageBar(game.f_gameId);
        }
    }

    /** A pushed new moment (JSON with "gameId") turns on that game's moment tip. */
    public void dealNewMomentTip(Object param) {
        if (param instanceof JSONObject) {
            setMomentTip(((JSONObject) param).optInt("gameId"));
        }
    }

    /** A received moment reminder (messageType "momentRemind", with "gameId") does the same. */
    public void dealUnReadMomentTip(Object param) {
        if (param instanceof JSONObject) {
            JSONObject json = (JSONObject) param;
            if ("momentRemind".equals(json.optString("messageType"))) {
                setMomentTip(json.optInt("gameId"));
            }
        }
    }

    private void setMomentTip(int gameId) {
        if (gameId <= 0) {
            return;
        }
        AppPrefs.getInstance().putBoolean("HAVE_NEW_MOMENT_TIP_" + gameId, true);
        addTipOnHomePageBar(gameId);
    }
}
