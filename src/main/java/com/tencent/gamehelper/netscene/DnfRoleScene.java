/*
 * Fetches one role's details and caches the whole reply on that role's card. The viewer's own role
 * id goes out as myRoleId, or 0 when there is no current role, alongside the target user and role.
 * On success, onResult reuses the card cached for the roleId and gameId given at construction, or
 * creates one keyed by them. It then stores data's full JSON text in f_extraData and saves the
 * card.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleCardManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleCard;
import com.tencent.gamehelper.storage.RoleCardStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DnfRoleScene extends BaseNetScene {
    private HashMap<String, Object> params = new HashMap<>();
    private long roleId;
    private int gameId;
    public DnfRoleScene(long userId, long roleId, int gameId){
        Role currentRole = AccountMgr.getInstance().getCurrentRole();
        params.put("myRoleId", currentRole != null ? currentRole.f_roleId : 0L);
        params.put("userId", userId);
        params.put("roleId", roleId);
        this.roleId = roleId;
        this.gameId = gameId;
    }

    @Override
    protected String getUrl() {
        return "/play/getdnfrole";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errCode, String errMsg, JSONObject data) {
        // Any error, or a missing body, leaves the cached card unchanged.
        if(errCode != 0 || errType != 0 || data == null){
            return 0;
        }
        RoleCard roleCard = RoleCardManager.getInstance().getRoleCardByRoleId(roleId, gameId);
        if(roleCard == null){
            roleCard = new RoleCard();
            roleCard.f_roleId = roleId;
            roleCard.f_gameId = gameId;
        }
        roleCard.f_extraData = data.toString();
        RoleCardStorage.getInstance().addOrUpdate(roleCard);
        return 0;
    }
}
