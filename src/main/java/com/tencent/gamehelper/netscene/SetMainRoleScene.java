/*
 * Sends the main-role choice and, only on success, rewrites the main flag on every locally known
 * role of the game through RoleManager, saving them in one updateList call. The result is the
 * server's error code.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.RoleStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Makes one role the user's main role in a game. On success the stored roles of the game are
 * flagged so that this one alone is main.
 */
public class SetMainRoleScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();
    private int gameId;
    private long roleId;

    public SetMainRoleScene(int gameId, long roleId, String uin) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("uin", uin);
        this.gameId = gameId;
        this.roleId = roleId;
    }

    @Override
    protected String getUrl() {
        return "/game/setmainrole";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResponse(int errType, int errCode, String msg, JSONObject resp) {
        if (errType == 0 && errCode == 0) {
            // If the chosen role is not stored locally, every role of the game ends up with its
            // flag cleared.
            List<Role> roles = RoleManager.getInstance().getRolesByGameId(gameId);
            for (Role role : roles) {
                // Setting each flag, not just the new one, clears the previous main role in the
                // same pass: roles 5 and 7 with roleId 7 give false and true.
                role.f_isMainRole = role.f_roleId == roleId;
            }
            RoleStorage.getInstance().updateList(roles);
        }
        return errCode;
    }
}
