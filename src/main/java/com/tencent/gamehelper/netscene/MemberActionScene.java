/*
 * Builds a room member action request. The signed-in account's userId and token come from
 * AccountMgr. The acting role, the room, the target role and the action code come from the caller
 * and are passed on as given.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * A host's action on a room member (action 1: invite on screen, or seat as guest).
 */
public class MemberActionScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public MemberActionScene(long roleId, long groupId, long memberRoleId, int action) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("roleId", roleId);
        params.put("groupId", groupId);
        params.put("memberRoleId", memberRoleId);
        params.put("action", action);
    }

    @Override
    protected String getUrl() {
        return "/game/memberaction";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
