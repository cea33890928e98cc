/*
 * Builds a chat VIP entry from JSON, storing the roleIcon key as avatar. Missing keys give "" or
 * 0, and null input returns null.
 */
package com.tencent.gamehelper.model;

import com.tencent.gamehelper.utils.JsonUtils;

import org.json.JSONObject;

public class ChatVip {

    public int sex;
    public String avatar;
    public long roleId;
    public String border;

    public static ChatVip parseJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ChatVip vip = new ChatVip();
        vip.sex = json.optInt("sex");
        vip.avatar = json.optString("roleIcon");
        vip.roleId = JsonUtils.optLong(json, "roleId");
        vip.border = json.optString("border");
        return vip;
    }


}
