/*
 * Sends a nickname and sex change for the signed-in account and, when the server accepts it,
 * writes the new values locally. The constructor fills the request map and also keeps sex and
 * nickname in fields. onResult needs those fields after the answer arrives, and it reads the user
 * id back from the map.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.storage.AppContactStorage;
import com.tencent.gamehelper.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Changes the signed-in user's nickname and sex. Once the server took them they are kept in the
 * prefs and in the user's stored contact, so the pages showing them redraw.
 */
public class ModifyUserInfoScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    /**
     * These fields are kept so onResult stores the values that were sent, not anything taken from
     * the answer.
     */
    private final int sex;
    private final String nickname;

    public ModifyUserInfoScene(int sex, String nickname) {
        this.sex = sex;
        this.nickname = nickname;
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", account.userId);
        params.put("token", account.token);
        params.put("sex", sex);
        params.put("nickname", nickname);
    }

    @Override
    protected String getUrl() {
        return "/user/modifyuserinfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errCode, String errMsg, JSONObject resp) {
        if (errType == 0 && errCode == 0) {
            AppPrefs.getInstance().putString("nickname", nickname);
            // Concatenating with an empty string turns userId into text whatever type it was
            // stored as, so parseLong can read it.
            long userId = JsonUtils.parseLong("" + params.get("userId"));
            AppContact contact = AppContactManager.getInstance().getAppContact(userId);
            // A user with no stored contact gets only the prefs update; no contact is created
            // here.
            if (contact != null) {
                contact.f_nickname = nickname;
                contact.f_sex = sex;
                AppContactStorage.getInstance().addOrUpdate(contact);
            }
        }
        return 0;
    }
}
