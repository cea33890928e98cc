/*
 * Builds the save-group request with the account's userId and token, the role and the group. The
 * boolean becomes the integer the server takes: true gives 1 and false gives 0.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a self-built group among the role's saved groups (save 1), or drops it from them (0).
 */
public class SaveGroupScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public SaveGroupScene(long roleId, long groupId, boolean save) {
        // The account info is used unchecked, so one must be present at construction.
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("roleId", roleId);
        params.put("groupId", groupId);
        params.put("save", save ? 1 : 0);
    }

    @Override
    protected String getUrl() {
        return "/game/savegroup";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
