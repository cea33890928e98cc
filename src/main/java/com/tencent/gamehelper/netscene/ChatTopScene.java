/*
 * Downloads the current user's chat-top configuration and caches it in app preferences under
 * KEY_SESSION_CHAT_TOP_CONFIG. A session-change event is posted only when the fetched list string
 * differs from the cached one. Repeated identical replies therefore cause no refresh.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;

import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChatTopScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    public ChatTopScene() {
        // The user id is read at construction, and getPlatformAccountInfo must return non-null at
        // that point.
        params.put("userId", AccountMgr.getInstance().getPlatformAccountInfo().userId);
    }

    @Override
    protected String getUrl() {
        return "/game/getchattop";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errCode, String errMsg, JSONObject data) {
        if (errType == 0 && errCode == 0) {

            try {
                // getJSONObject throws when the reply has no data object, and a null data also
                // throws; the catch swallows both, leaving the cache and listeners untouched.
                // optString gives an empty string when list is absent, which counts as a change if
                // the cache held something else.
                JSONObject jsonObject = data.getJSONObject("data");
                String result = jsonObject.optString("list");

                if (!TextUtils.equals(result, AppPrefs.getInstance().getString("KEY_SESSION_CHAT_TOP_CONFIG"))) {
                    AppPrefs.getInstance().putString("KEY_SESSION_CHAT_TOP_CONFIG", result);
                    EventCenter.getInstance().post(EventId.ON_STG_SESSION_CHANGE, null);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
