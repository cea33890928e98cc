/*
 * Sends a role's message settings for one friend or group target. Unlike the other scenes, it
 * keeps the raw values in fields and builds a fresh parameter map on each getParams call.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetMessageSettingScene extends BaseNetScene {
    private int gameId;
    private long roleId;
    private long targetId;
    private int shield;
    private int notify;
    private int mute;
    private String type;

    public SetMessageSettingScene(int gameId, long roleId, long targetId, int shield, int notify, int mute, String type) {
        this.gameId = gameId;
        this.roleId = roleId;
        this.targetId = targetId;
        this.type = type;
        this.shield = shield;
        this.notify = notify;
        this.mute = mute;
    }

    @Override
    protected String getUrl() {
        return "/game/setmessage";
    }

    @Override
    protected Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("type", type);
        // A value of -1 marks shield, notify or mute as unchanged, so that key is left out; for
        // example, shield 1 with notify -1 sends only shield.
        if (shield != -1) params.put("shield", shield);
        if (notify != -1) params.put("notify", notify);
        // targetId goes out as friendRoleId when type is friend, as groupId when type is group,
        // and not at all for any other type.
        if ("friend".equals(type)) {
            params.put("friendRoleId", targetId);
        } else if ("group".equals(type)) {
            params.put("groupId", targetId);
        }
        if (mute != -1) params.put("mute", mute);
        return params;
    }

    @Override
    protected int onResult(int errType, int errCode, String errMsg, JSONObject data) {
        return 0;
    }

}
