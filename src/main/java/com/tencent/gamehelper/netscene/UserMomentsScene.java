/*
 * Requests a page of a user's moments, passing each constructor argument as a request parameter,
 * including the moments JSON array. The reply is not processed here, and onResponse returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserMomentsScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    /**
     * Each argument is sent as given under its own key, with no checks; momentArr goes into the
     * map as the JSONArray object itself.
     */
    public UserMomentsScene(int scene, int gameId, long friendUserId,  long roleId, long fromTime, long fromId, JSONArray momentArr, int num) {
        params.put("scene", scene);
        params.put("gameId", gameId);
        params.put("friendUserId", friendUserId);
        params.put("roleId", roleId);
        params.put("fromTime", fromTime);
        params.put("fromId", fromId);
        params.put("moments", momentArr);
        params.put("num", num);
    }

    @Override
    protected String getPath() {
        return "/moment/usermoments";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResponse(int errType, int errCode, String errMsg, JSONObject responseJsonObj) {
        return 0;
    }
}
