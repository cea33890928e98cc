/*
 * Sends the vest value for one role of the signed-in account and, once the server accepts it,
 * writes the same value into the locally held role. The constructor fills every request parameter
 * up front. It also keeps roleId and vest, because onResponse receives only the reply and needs
 * both to update the role and store it through RoleStorage.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.RoleStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hides (vest 1) or shows (vest 0) a role's identity to others, then mirrors the value locally.
 */
public class SetRoleVestScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();
    private long roleId;
    private int vest;

    public SetRoleVestScene(Role role, int vest) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("gameId", role.f_gameId);
        params.put("roleId", role.f_roleId);
        params.put("vest", vest);
        this.roleId = role.f_roleId;
        this.vest = vest;
    }

    @Override
    protected String getUrl() {
        return "/game/setrolevest";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResponse(int errType, int errCode, String msg, JSONObject resp) {
        if (errType == 0 && errCode == 0) {
            // The role is looked up again by id rather than kept from the constructor, so the
            // change lands on the instance RoleManager holds. If that role is no longer known,
            // nothing is updated or stored.
            Role role = RoleManager.getInstance().getRoleByRoleId(roleId);
            if (role != null) {
                role.f_vest = vest;
                RoleStorage.getInstance().update(role);
            }
        }
        // The server's errCode is passed back unchanged, whether or not the local update ran.
        return errCode;
    }
}
