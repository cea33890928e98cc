/*
 * Sets the online state of a list of roles in a chat group, with type, game, sub group and force
 * values sent alongside the account's credentials. On success the returned group data is merged
 * into the locally known Contact for that group and saved through ContactStorage.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.storage.ContactStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetGroupOnlineScene extends BaseNetScene{

    private Map<String, Object> params = new HashMap<String, Object>();

    /**
     * Kept outside the params map so onResponse can find the group's Contact without reading it
     * back from the map.
     */
    private long groupId;

    public SetGroupOnlineScene(String roleIds, long groupId, int online, int type, int gameId,
                               long subGroupId, int force){
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();

        params.put("userId", accountInfo.userId);
        params.put("token", accountInfo.token);
        // roleIds is passed through as one string, in whatever format the caller built it.
        params.put("roleIds", roleIds);
        params.put("online", online);
        params.put("groupId", groupId);
        params.put("type", type);
        params.put("gameId", gameId);
        this.groupId = groupId;
        params.put("subGroupId", subGroupId);
        params.put("force", force);
    }

    @Override
    protected String getUrl() {
        return "/game/setgrouponline";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResponse(int errcode, int errmsg, String message, JSONObject result){
        // Every guard below must pass for anything to be saved; any failure leaves local data
        // untouched and still returns 0.
        if (errcode == 0 && errmsg == 0) {
            if(result != null){
                JSONObject data = result.optJSONObject("data");
                if(data != null){
                    // The group must already be known to ContactManager; if it is not, the
                    // returned data is dropped rather than creating a new contact.
                    Contact contact = ContactManager.getInstance().getContact(groupId);
                    if(contact != null){
                        // The existing contact and the reply data are combined by
                        // parseChatGroupContact, and only a non-null result is stored.
                        Contact updated = Contact.parseChatGroupContact(contact, data);
                        if(updated != null){
                            ContactStorage storage = ContactStorage.getInstance();
                            storage.addOrUpdate(updated);
                        }
                    }
                }
            }
        }
        return 0;
    }

}
