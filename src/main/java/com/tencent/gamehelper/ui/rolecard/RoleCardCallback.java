package com.tencent.gamehelper.ui.rolecard;

import org.json.JSONObject;

/**
 * What a role card hands back to the page showing it: the card answer it loaded, and a tap on the
 * own role's card ({"roleId": ...}), which lets the page change that role's picture.
 */
public interface RoleCardCallback {
    void onJsonLoaded(JSONObject json);

    void onDataParsed(JSONObject json);
}
