/*
 * Looks up a user by uin and, on success, turns the returned data object into an AppContact saved
 * through AppContactStorage.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.storage.AppContactStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetUserByUinScene extends BaseNetScene{

    private Map<String, Object> params = new HashMap<String, Object>();

    public GetUserByUinScene(String uin){
        params.put("uin", uin);
    }

    @Override
    protected String getUrl() {
        return "/user/getuserbyuin";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResponse(int errcode, int errmsg, String message, JSONObject result) {
        if (errcode == 0 && errmsg == 0) {
            // Requires both a non-null result and a data object inside it; otherwise nothing is
            // stored.
            if (result != null && result.optJSONObject("data") != null) {
                JSONObject desp = result.optJSONObject("data");
                long userId = desp.optLong("userId");
                // optLong yields 0 when userId is missing or not numeric, so such replies, and any
                // with a negative id, are dropped.
                if (userId > 0) {
                    AppContact appCt = AppContact.initFromJson(userId, desp);
                    if (appCt != null) {
                        // The id from the reply is written back onto the contact before it is
                        // stored.
                        appCt.f_userId = userId;
                        AppContactStorage storage = AppContactStorage.getInstance();
                        storage.addOrUpdate(appCt);
                    }
                }
            }
        }
        return 0;
    }

}
