/*
 * Builds the remark request with the account's userId and token, the friend's user id and the
 * remark text.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the remark the signed-in user gives another user, or one of his roles (roleId > 0).
 */
public class SetRemarkScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public SetRemarkScene(long friendUserId, long roleId, String remark) {
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", account.userId);
        params.put("token", account.token);
        params.put("friendUserId", friendUserId);
        // A roleId of 0 or less leaves the roleId key out entirely, so the remark then applies to
        // the friend user rather than one of his roles.
        if (roleId > 0) {
            params.put("roleId", roleId);
        }
        params.put("remark", remark);
    }

    @Override
    protected String getUrl() {
        return "/user/setremark";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
