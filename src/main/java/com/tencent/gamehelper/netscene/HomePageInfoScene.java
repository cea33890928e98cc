/*
 * Fetches a user's home page info and keeps its avatars on the user's stored AppContact. The
 * constructor keeps the user id as a String in params, and onResult reads it back from there once
 * the answer arrives. Both steps must therefore agree on that key and type.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.storage.AppContactStorage;
import com.tencent.gamehelper.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads a user's home page settings; the avatars in the answer (data.avatars) are kept on the
 * user's AppContact, where the avatar grid and viewer read them.
 */
public class HomePageInfoScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public HomePageInfoScene(String userId) {
        params.put("userId", userId);
    }

    @Override
    protected String getUrl() {
        return "/user/homepageinfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errCode, String errMsg, JSONObject resp) {
        JSONObject data = resp != null ? resp.optJSONObject("data") : null;
        if (errType == 0 && errCode == 0 && data != null) {
            // The id was stored as a String, so it is parsed back to a long to look up the
            // contact.
            long userId = JsonUtils.parseLong((String) params.get("userId"));
            AppContact contact = AppContactManager.getInstance().getAppContact(userId);
            // A user not yet known locally gets a new contact holding only the id, so the avatars
            // are still saved.
            if (contact == null) {
                contact = new AppContact();
                contact.f_userId = userId;
            }
            // A missing avatars field stores an empty JSON array, which replaces any avatars kept
            // before.
            contact.f_avatars = data.optString("avatars", "[]");
            AppContactStorage.getInstance().addOrUpdate(contact);
        }
        return 0;
    }
}
