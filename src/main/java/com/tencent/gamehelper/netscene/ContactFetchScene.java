/*
 * Asks the server for one role's information and stores it in the local contact table. The
 * constructor reads the current platform account's userId and token, so an account must be logged
 * in before the scene is built. onResult parses the reply's data object into a Contact and adds or
 * updates it only when both error values are zero and the data object and the parsed contact are
 * both present.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.utils.LogUtil2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ContactFetchScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public ContactFetchScene(long roleId) {
    	LogUtil2.e("test", "roleId = " + roleId);
        AccountMgr.PlatformAccountInfo curGame = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", curGame.userId);
        params.put("token", curGame.token);
        params.put("roleId", roleId);
    }

    @Override
    protected String getUrl() {
        return "/game/roleinfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errorCode, String message, JSONObject responseJSON) {
        if (errType == 0 && errorCode == 0) {
            // The JSON is read only after both error values are zero, because a failed reply may
            // carry no data object.
            JSONObject data = responseJSON.optJSONObject("data");
            if (data != null) {
                Contact contact = Contact.parseContact(data);
                if (contact != null) {
                    ContactStorage.getInstance().addOrUpdate(contact);
                }
            }
        }
        return 0;
    }

}
