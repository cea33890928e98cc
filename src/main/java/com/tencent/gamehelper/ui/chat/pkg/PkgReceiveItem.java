package com.tencent.gamehelper.ui.chat.pkg;

import org.json.JSONObject;

/**
 * One receiver of a red packet: who, how much, when, and whether they got the most.
 */
public class PkgReceiveItem {
    public long roleId;
    public String roleName;
    public String roleIcon;
    public int currency;
    public String time;
    public boolean best;

    public PkgReceiveItem(JSONObject json) {
        roleId = json.optLong("roleId");
        roleName = json.optString("roleName");
        roleIcon = json.optString("roleIcon");
        currency = json.optInt("currency");
        time = json.optString("time");
        best = json.optBoolean("best");
    }
}
