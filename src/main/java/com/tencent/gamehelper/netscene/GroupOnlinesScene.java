/*
 * Prepares a /game/grouponlines request for one page of a group, taking the current platform
 * account's userId and token from AccountMgr at construction. The RoleFriendShip supplies two ids:
 * f_belongToRoleId is sent as roleId and f_roleId as groupId. onResponse returns 0 without reading
 * the response.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.RoleFriendShip;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GroupOnlinesScene extends BaseNetScene {

    private RoleFriendShip friendShip;
    private int page;
    @Override
    protected String getUrl() {
        return "/game/grouponlines";
    }

    private Map<String, Object> params = new HashMap<>();

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    public GroupOnlinesScene(RoleFriendShip friendShip, int page) {
        // The account info is dereferenced without a check, so a platform account must be
        // available when this scene is constructed.
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        this.friendShip = friendShip;
        this.page = page;
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("roleId", friendShip.f_belongToRoleId);
        params.put("groupId", friendShip.f_roleId);
        params.put("page", page);
    }


    @Override
    protected int onResponse(int errorCode, int errorType, String errorMsg, JSONObject response) {
        return 0;

    }
}
