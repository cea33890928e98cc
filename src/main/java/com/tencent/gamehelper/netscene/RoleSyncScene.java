/*
 * Pulls the platform friend list of an openId and replaces the stored copy. onResult turns each
 * parsable entry of data.list into a contact and a SnsFriendShip keyed by openId and saves the
 * contacts. It then deletes every stored friendship of that openId and adds the new ones, in that
 * order.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.SnsFriendShip;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.SnsFriendShipStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Syncs the role's platform (QQ/WeChat) friends who play the game: data.list holds roles
 * ({"roleId", "roleName", ..., "snsName"}). The contacts are stored and the openId's friend list
 * is replaced by the answer.
 */
public class RoleSyncScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    /**
     * Kept for onResult; a null openId makes onResult skip storage entirely.
     */
    private String openId;

    public RoleSyncScene(long roleId, String openId) {
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", account.userId);
        params.put("token", account.token);
        params.put("roleId", roleId);
        params.put("openId", openId);
        this.openId = openId;
    }

    @Override
    protected String getUrl() {
        return "/game/rolesync";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errCode, String errMsg, JSONObject resp) {
        JSONObject data = resp != null ? resp.optJSONObject("data") : null;
        JSONArray list = data != null ? data.optJSONArray("list") : null;
        // Errors, a missing list or a null openId return 0 without touching storage; an empty list
        // passes, though, and clears the openId's friends.
        if (errType != 0 || errCode != 0 || list == null || openId == null) {
            return 0;
        }
        List<Contact> contacts = new ArrayList<>();
        List<SnsFriendShip> ships = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            Contact contact = Contact.parseContact(json);
            // Entries that do not parse are dropped from both lists.
            if (contact != null) {
                SnsFriendShip ship = new SnsFriendShip();
                ship.f_openId = openId;
                ship.f_roleId = contact.f_roleId;
                ship.f_snsName = json.optString("snsName");
                contacts.add(contact);
                ships.add(ship);
            }
        }
        ContactStorage.getInstance().addOrUpdateList(contacts);
        // The old rows are fetched before the new ones are added, so the delete removes only the
        // previous list.
        List<SnsFriendShip> old = SnsFriendShipStorage.getInstance().getSelectItemList("f_openId = ?", new String[]{openId});
        SnsFriendShipStorage.getInstance().delList(old);
        SnsFriendShipStorage.getInstance().addList(ships);
        return 0;
    }
}
