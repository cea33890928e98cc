/*
 * Sends the role add or remove request with the account's userId and token, and keeps copies of
 * the arguments in fields because onResponse needs them to update the local role table. A removal
 * looks the role up by id through RoleManager and deletes it from RoleStorage. An addition builds
 * a role JSON from the answer, fills only the keys the answer lacks from the fields, parses it,
 * tags it with the game id and name, and stores it.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.RoleStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds (operate 1) a role of one of the user's game accounts to the roles the app shows, or
 * removes it (operate 0) into the removed-roles list. On success the local role table follows:
 * an added role is stored (the answer's "data" role fields over the ones sent), a removed one
 * deleted.
 */
public class NetSceneRoleOperate extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();
    private int gameId;
    private long roleId;
    private String uin;
    private String roleName;
    private int operate;
    private int areaId;
    private int serverId;
    /**
     * Not sent in the request; it only fills the stored role's level when the answer's data has
     * none.
     */
    private String level;

    public NetSceneRoleOperate(int gameId, long roleId, String uin, String roleName, int operate,
                               int areaId, int serverId, String level) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("uin", uin);
        params.put("roleName", roleName);
        params.put("operate", operate);
        params.put("areaId", areaId);
        params.put("serverId", serverId);
        this.gameId = gameId;
        this.roleId = roleId;
        this.uin = uin;
        this.roleName = roleName;
        this.operate = operate;
        this.areaId = areaId;
        this.serverId = serverId;
        this.level = level;
    }

    @Override
    protected String getUrl() {
        return "/game/roleoperate";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResponse(int errType, int errCode, String msg, JSONObject resp) {
        // A failure returns the server's error code and leaves the local role table unchanged.
        if (errType != 0 || errCode != 0) {
            return errCode;
        }
        // Any operate value other than 0 takes the add path below.
        if (operate == 0) {
            Role role = RoleManager.getInstance().getRoleByRoleId(roleId);
            // A role not known locally needs no delete, and the result is still 0.
            if (role != null) {
                RoleStorage.getInstance().del(role);
            }
            return 0;
        }
        JSONObject json = resp == null ? null : resp.optJSONObject("data");
        // A missing answer or data still stores a role built wholly from the arguments, as
        // {roleId, uin, roleName, areaId, serverId, level}.
        if (json == null) {
            json = new JSONObject();
        }
        try {
            // The has() checks keep the server's values: if data holds roleName "A" and the call
            // passed "B", the stored role gets "A".
            if (!json.has("roleId")) json.put("roleId", roleId);
            if (!json.has("uin")) json.put("uin", uin);
            if (!json.has("roleName")) json.put("roleName", roleName);
            if (!json.has("areaId")) json.put("areaId", areaId);
            if (!json.has("serverId")) json.put("serverId", serverId);
            if (!json.has("level")) json.put("level", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // parseRole may give null; then nothing is stored, yet 0 is returned.
        Role role = Role.parseRole(json);
        if (role != null) {
            // The game id always comes from the request, and the game name only when GameManager
            // knows that game.
            role.f_gameId = gameId;
            GameItem game = GameManager.getInstance().getGameItemById(gameId);
            if (game != null) {
                role.f_gameName = game.f_gameName;
            }
            RoleStorage.getInstance().addOrUpdate(role);
        }
        return 0;
    }
}
