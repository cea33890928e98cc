package com.tencent.gamehelper.manager;

import android.text.TextUtils;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleRemark;
import com.tencent.gamehelper.model.UserRemark;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleRemarkStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.storage.UserRemarkStorage;
import com.tencent.gamehelper.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The user's game roles, as RoleStorage keeps them. Rows with a negative f_roleId stand for a
 * bound game account (uin) rather than a role; role lookups leave them out. The games and roles
 * come from the server's init data ("/user/initdata"), the remarks from "/user/remarks".
 */
public class RoleManager {
    private static volatile RoleManager sInstance = null;

    public static RoleManager getInstance() {
        if (sInstance == null) {
            synchronized (RoleManager.class) {
                if (sInstance == null)
                    sInstance = new RoleManager();
            }
        }
        return sInstance;
    }

    /** The stored role with this id, or null. */
    public Role getRoleByRoleId(long roleId) {
        List<Role> list = RoleStorage.getInstance().getSelectItemList("f_roleId = ?", new String[]{roleId + ""});
        return list.size() > 0 ? list.get(0) : null;
    }

    /** True when the role is one of the user's own. */
    public boolean containsRole(long roleId) {
        return roleId > 0 && getRoleByRoleId(roleId) != null;
    }

    /** The game's roles, in their server order. */
    public List<Role> getRolesByGameId(int gameId) {
        return RoleStorage.getInstance().getSelectItemList("f_gameId = ? AND f_roleId > 0",
                new String[]{gameId + ""}, "f_order ASC", null);
    }

    /** True when the user has a role in the game. */
    public boolean isGameBindRole(int gameId) {
        return getRolesByGameId(gameId).size() > 0;
    }

    /** The game role flagged main (f_isMainRole), or null when the game has none. */
    public Role getMainRoleByGameId(int gameId) {
        for (Role role : getRolesByGameId(gameId)) {
            if (role.f_isMainRole) {
                return role;
            }
        }
        return null;
    }

    /** The roles of one game account in the game, in their server order. */
    public List<Role> getRoleByGameIdAndUin(int gameId, String uin) {
        return RoleStorage.getInstance().getSelectItemList("f_gameId = ? AND f_uin = ? AND f_roleId > 0",
                new String[]{gameId + "", uin == null ? "" : uin}, "f_order ASC", null);
    }

    /**
     * The game accounts bound for the game, one row each (f_roleId -1): a stored account row when
     * there is one, else one made from the account's first role.
     */
    public List<Role> getAccountsByGameId(int gameId) {
        List<Role> rows = RoleStorage.getInstance().getSelectItemList("f_gameId = ?",
                new String[]{gameId + ""}, "f_roleId ASC, f_order ASC", null);
        return toAccounts(rows);
    }

    /** The account row of this game account (uin) in any game, or null. */
    public Role getAccountByUIN(String uin) {
        if (TextUtils.isEmpty(uin)) {
            return null;
        }
        List<Role> rows = RoleStorage.getInstance().getSelectItemList("f_uin = ?",
                new String[]{uin}, "f_roleId ASC, f_order ASC", null);
        List<Role> accounts = toAccounts(rows);
        return accounts.size() > 0 ? accounts.get(0) : null;
    }

    /** Account rows come first in the rows (negative ids sort first). */
    private List<Role> toAccounts(List<Role> rows) {
        Map<String, Role> accounts = new LinkedHashMap<String, Role>();
        for (Role row : rows) {
            String uin = row.f_uin == null ? "" : row.f_uin;
            if (accounts.containsKey(uin)) {
                if (row.f_main) {
                    accounts.get(uin).f_main = true;
                }
                continue;
            }
            if (row.f_roleId < 0) {
                accounts.put(uin, row);
            } else {
                Role account = new Role();
                account.f_roleId = -1;
                account.f_uin = row.f_uin;
                account.f_gameId = row.f_gameId;
                account.f_gameName = row.f_gameName;
                account.f_accountType = row.f_accountType;
                account.f_openId = row.f_openId;
                account.f_main = row.f_main;
                accounts.put(uin, account);
            }
        }
        return new ArrayList<Role>(accounts.values());
    }

    /**
     * Whether the role may use a chat function. A game turns functions off for its roles with the
     * "functionLimit" array of its params, which lists the function numbers (e.g. 1 send
     * pictures, 2 take photos, 6 add friends). Without a role the current role is checked;
     * without any role the current game's list applies.
     */
    public boolean checkFunctionLimit(int function, Role role) {
        if (role == null) {
            role = AccountMgr.getInstance().getCurrentRole();
        }
        GameItem game = role != null ? GameStorage.getInstance().getItemByGameId(role.f_gameId)
                : AccountMgr.getInstance().getCurrentGameInfo();
        if (game == null || TextUtils.isEmpty(game.f_param)) {
            return true;
        }
        try {
            JSONArray limits = new JSONObject(game.f_param).optJSONArray("functionLimit");
            if (limits != null) {
                for (int i = 0; i < limits.length(); i++) {
                    if (limits.optInt(i, -1) == function) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean checkFunctionLimit(int function) {
        return checkFunctionLimit(function, null);
    }

    /**
     * Fetches the user's games and roles, stores them, and then posts
     * ON_GET_INIT_DATA_FROM_NET_SUCCESS, or ON_GET_INIT_DATA_FROM_NET_ERROR when that fails.
     */
    public void getInitDataFromNet() {
        InitDataScene scene = new InitDataScene();
        scene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object extra) {
                EventCenter.getInstance().postEvent(errType == 0 && errCode == 0
                        ? EventId.ON_GET_INIT_DATA_FROM_NET_SUCCESS : EventId.ON_GET_INIT_DATA_FROM_NET_ERROR, null);
            }
        });
        NetSceneQueue.getInstance().send(scene);
    }

    /**
     * Refreshes the stored games and roles. With notify, ON_INIT_GAME_AND_ROLE_SUCCESS follows
     * the attempt whatever its result, since the game and role were already chosen from the
     * stored data.
     */
    public void updateInitDataFromNet(boolean notify) {
        InitDataScene scene = new InitDataScene();
        if (notify) {
            scene.setCallback(new OnNetEndListener() {
                @Override
                public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object extra) {
                    EventCenter.getInstance().postEvent(EventId.ON_INIT_GAME_AND_ROLE_SUCCESS, null);
                }
            });
        }
        NetSceneQueue.getInstance().send(scene);
    }

    /** Fetches the remarks the user gave roles and users and stores them in place of the old. */
    public void getRemarksFromNet() {
        NetSceneQueue.getInstance().send(new RemarkScene());
    }

    /**
     * Stores the init data: {"games":[{game fields..., "roles":[role...]}]}. Games missing from
     * it are dropped, and so are the listed games' roles missing from it.
     */
    private static void saveInitData(JSONObject data) {
        JSONArray gameArray = data == null ? null : data.optJSONArray("games");
        if (gameArray == null) {
            return;
        }
        List<GameItem> games = new ArrayList<GameItem>();
        List<Role> roles = new ArrayList<Role>();
        Set<Integer> gameIds = new HashSet<Integer>();
        Set<String> roleKeys = new HashSet<String>();
        for (int i = 0; i < gameArray.length(); i++) {
            JSONObject json = gameArray.optJSONObject(i);
            if (json == null || json.optInt("gameId") <= 0) {
                continue;
            }
            GameItem game = parseGame(json);
            games.add(game);
            gameIds.add(game.f_gameId);
            JSONArray roleArray = json.optJSONArray("roles");
            for (int j = 0; roleArray != null && j < roleArray.length(); j++) {
                Role role = Role.parseRole(roleArray.optJSONObject(j));
                if (role != null) {
                    role.f_gameId = game.f_gameId;
                    role.f_gameName = game.f_gameName;
                    role.f_order = j;
                    roles.add(role);
                    roleKeys.add(role.f_gameId + "|" + role.f_uin + "|" + role.f_roleId);
                }
            }
        }
        List<GameItem> oldGames = new ArrayList<GameItem>();
        for (GameItem old : GameStorage.getInstance().getAllItem()) {
            if (!gameIds.contains(old.f_gameId)) {
                oldGames.add(old);
            }
        }
        GameStorage.getInstance().delList(oldGames);
        GameStorage.getInstance().addOrUpdateList(games);
        RoleStorage.getInstance().addOrUpdateList(roles);
        List<Role> oldRoles = new ArrayList<Role>();
        for (int gameId : gameIds) {
            for (Role old : getInstance().getRolesByGameId(gameId)) {
                if (!roleKeys.contains(old.f_gameId + "|" + old.f_uin + "|" + old.f_roleId)) {
                    oldRoles.add(old);
                }
            }
        }
        RoleStorage.getInstance().delList(oldRoles);
    }

    /** A game of the init data; keys are the GameItem field names without "f_". */
    private static GameItem parseGame(JSONObject json) {
        GameItem game = new GameItem();
        game.f_gameId = json.optInt("gameId");
        game.initGameType();
        game.f_gameName = json.optString("gameName");
        game.f_gameLogo = json.optString("gameLogo");
        game.f_bigGameLogo = json.optString("bigGameLogo");
        game.f_background = json.optString("background");
        game.f_menu = json.optBoolean("menu");
        game.f_menuConfig = json.optString("menuConfig");
        game.f_chat = json.optBoolean("chat");
        game.f_chatText = json.optString("chatText");
        game.f_param = json.optString("param");
        game.f_role = json.optBoolean("role");
        game.f_order = json.optInt("order");
        game.f_parentContactOrder = json.optString("parentContactOrder");
        game.f_slideConfig = json.optString("slideConfig");
        game.f_gameConfig = json.optString("gameConfig");
        game.f_isSelected = json.optBoolean("isSelected");
        return game;
    }

    /**
     * Stores the remarks: {"roleRemarks":[{"roleId","userId","remark"}],
     * "userRemarks":[{"userId","remark"}]}, in place of the stored ones.
     */
    private static void saveRemarks(JSONObject data) {
        if (data == null) {
            return;
        }
        List<RoleRemark> roleRemarks = new ArrayList<RoleRemark>();
        JSONArray array = data.optJSONArray("roleRemarks");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                RoleRemark remark = new RoleRemark();
                remark.f_roleId = JsonUtils.getLong(json, "roleId");
                remark.f_userId = JsonUtils.getLong(json, "userId");
                remark.f_remark = json.optString("remark");
                roleRemarks.add(remark);
            }
        }
        List<UserRemark> userRemarks = new ArrayList<UserRemark>();
        array = data.optJSONArray("userRemarks");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                UserRemark remark = new UserRemark();
                remark.f_userId = JsonUtils.getLong(json, "userId");
                remark.f_remark = json.optString("remark");
                userRemarks.add(remark);
            }
        }
        RoleRemarkStorage.getInstance().delAll();
        RoleRemarkStorage.getInstance().addList(roleRemarks);
        UserRemarkStorage.getInstance().delAll();
        UserRemarkStorage.getInstance().addList(userRemarks);
    }

    private static Map<String, Object> accountParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        return params;
    }

    /** Stores the init data when it arrives; its listener hears the outcome on the main thread. */
    private static class InitDataScene extends BaseNetScene {
        private final Map<String, Object> params = accountParams();

        @Override
        protected String getUrl() {
            return "/user/initdata";
        }

        @Override
        protected Map<String, Object> getParams() {
            return params;
        }

        @Override
        protected int onResult(int errType, int errCode, String errMsg, JSONObject response) {
            if (errType == 0 && errCode == 0 && response != null) {
                saveInitData(response.optJSONObject("data"));
            }
            return 0;
        }
    }

    private static class RemarkScene extends BaseNetScene {
        private final Map<String, Object> params = accountParams();

        @Override
        protected String getUrl() {
            return "/user/remarks";
        }

        @Override
        protected Map<String, Object> getParams() {
            return params;
        }

        @Override
        protected int onResult(int errType, int errCode, String errMsg, JSONObject response) {
            if (errType == 0 && errCode == 0 && response != null) {
                saveRemarks(response.optJSONObject("data"));
            }
            return 0;
        }
    }
}
