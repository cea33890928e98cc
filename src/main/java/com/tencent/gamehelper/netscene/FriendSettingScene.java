/*
 * Posts a single friendUserId to the friend-setting path. onResult ignores the outcome and returns
 * 0, so the caller learns nothing about success or failure from this scene.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FriendSettingScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public FriendSettingScene(String friendUserId) {
        params.put("friendUserId", friendUserId);
    }

    @Override
    protected String getUrl() {
        return "/user/friendsetting";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errorCode, String message, JSONObject responseJSON) {
        return 0;
    }
}
