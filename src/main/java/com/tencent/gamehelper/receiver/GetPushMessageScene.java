/*
 * Builds the network request for one push message: the constructor fills a parameter map with the
 * message id and, when RoleManager has a main role for the given game, that role's role, server
 * and area ids. getUrlPath and getParams hand the path and that map to BaseNetScene, and
 * parseResponse returns 0 without reading the reply.
 */
package com.tencent.gamehelper.receiver;

import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.BaseNetScene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取推送消息的网络请求。
 */
public class GetPushMessageScene extends BaseNetScene {

    private Map<String, Object> params;

    public GetPushMessageScene(int messageId, int gameId) {
        params = new HashMap<String, Object>();
        params.put("messageId", messageId);

        Role mainRole = RoleManager.getInstance().getMainRoleByGameId(gameId);
        if (mainRole != null) {
            params.put("mainRoleId", mainRole.f_roleId);
            params.put("serverId", mainRole.f_serverId);
            params.put("areaId", mainRole.f_areaId);
        }
    }

    @Override
    protected String getUrlPath() {
        return "/game/getpushmessage";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResponse(int result, int errCode, String errMsg, JSONObject data) {
        return 0;
    }

}
