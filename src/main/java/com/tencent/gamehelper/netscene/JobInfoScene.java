package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;

import java.util.HashMap;
import java.util.Map;

/**
 * Header of a job channel for the current main role: its job name, icon, texts and the page it
 * opens. The answer's data is the channel's new param.
 */
public class JobInfoScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();

    public JobInfoScene() {
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        Role role = AccountMgr.getInstance().getCurrentRole();
        params.put("gameId", gameItem != null ? gameItem.f_gameId : 0);
        params.put("roleId", role != null ? role.f_roleId : 0L);
    }

    @Override
    protected String getPath() {
        return "/game/jobinfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
