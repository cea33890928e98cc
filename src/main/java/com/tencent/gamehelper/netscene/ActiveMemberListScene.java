package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.RoleFriendShip;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of a room's active members, of the given kind: data {onlineNum, adminUins, list}, as
 * GroupOnlinesScene answers for all members.
 */
public class ActiveMemberListScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public ActiveMemberListScene(RoleFriendShip friendShip, int type, int page) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("roleId", friendShip.f_belongToRoleId);
        params.put("groupId", friendShip.f_roleId);
        params.put("type", type);
        params.put("page", page);
    }

    @Override
    protected String getUrl() {
        return "/game/activemembers";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
