/*
 * Reads a user id, a role id and a name from JSON; missing keys give 0 or an empty string.
 */
package com.tencent.gamehelper.ui.moment.model;

import org.json.JSONObject;

public class RoleInfo {
    public long userId;
    public long roleId;
    public String name;

    public RoleInfo(JSONObject json) {
        this.roleId = json.optLong("roleId");
        this.userId = json.optLong("userId");
        this.name = json.optString("name");
    }
}
