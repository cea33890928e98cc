/*
 * Sends the account's userId and token with gameId, roleId and groupId to the notice path; the
 * scene has no answer handling of its own, so the caller reads the data.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a group's notice: data {notice, noticeTime, managerName, isManager}.
 */
public class ChatNoticeScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public ChatNoticeScene(int gameId, long roleId, long groupId) {
        // Account info is read when the scene is built, so it must not be null at that point.
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("groupId", groupId);
    }

    @Override
    protected String getUrl() {
        return "/game/groupnotice";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
