package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of a role's moment videos released before a time (in seconds).
 */
public class TimeListScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();

    public TimeListScene(long roleId, long time) {
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        params.put("gameId", gameItem != null ? gameItem.f_gameId : 0);
        params.put("roleId", roleId);
        params.put("time", time);
    }

    /** The same page for a user's role; userId may be empty for the signed-in user. */
    public TimeListScene(String userId, long roleId, long time) {
        this(roleId, time);
        params.put("userId", userId);
    }

    @Override
    protected String getPath() {
        return "/game/listinfooftime";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
