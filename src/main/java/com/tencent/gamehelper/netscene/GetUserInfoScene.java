/*
 * Fetches a friend's profile by user id and, on success, saves the returned data as an AppContact
 * keyed by the id that was requested.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.storage.AppContactStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetUserInfoScene extends BaseNetScene{

    private Map<String, Object> params = new HashMap<String, Object>();

    public GetUserInfoScene(long friendUserId){
        params.put("friendUserId", friendUserId);
    }

    @Override
    protected String getUrl() {
        return "/user/getuserinfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResponse(int errcode, int errmsg, String message, JSONObject result) {
        if (errcode == 0 && errmsg == 0) {
            // The cast works because the constructor stored a long, autoboxed to Long; the id
            // comes from the request, not from the reply.
            long userId = (Long)params.get("friendUserId");
            if (result != null) {
                // data may be absent, in which case null is passed to initFromJson, and storing
                // depends on it returning a contact.
                JSONObject datas = result.optJSONObject("data");
                AppContact appCt = AppContact.initFromJson(userId, datas);
                if (appCt != null) {
                    appCt.f_userId = userId;
                    AppContactStorage storage = AppContactStorage.getInstance();
                    storage.addOrUpdate(appCt);
                }
            }
        }

        return 0;
    }

}
