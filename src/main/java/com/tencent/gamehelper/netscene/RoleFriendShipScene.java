/*
 * Requests a role's relations and mirrors them into local storage in one pass. onResult parses the
 * friends and groups arrays through parse into parallel lists of contacts and relations, then
 * saves the contacts. It reuses the row id of each relation already stored for the same role and
 * contact, saves the relations, and then deletes any stored relation of the role whose contact id
 * the answer did not hold.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a role's relations (game friends, groups, chat rooms): data.friends are roles,
 * data.groups are groups ({"groupId", "groupName", "groupType", ...}), each with the relation's
 * "type" (RoleFriendShip.f_type), "relationType" and "notDel". The contacts and relations are
 * stored; stored relations of the role that the answer no longer holds are deleted.
 */
public class RoleFriendShipScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    /**
     * Owner of every relation built here and the key of the stale-relation query.
     */
    private long roleId;

    public RoleFriendShipScene(Role role) {
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", account.userId);
        params.put("token", account.token);
        params.put("roleId", role.f_roleId);
        params.put("gameId", role.f_gameId);
        roleId = role.f_roleId;
    }

    @Override
    protected String getUrl() {
        return "/game/rolefriendship";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errCode, String errMsg, JSONObject resp) {
        JSONObject data = resp != null ? resp.optJSONObject("data") : null;
        // On any error or missing data, nothing is stored or deleted, so the local relations stay
        // as they were.
        if (errType != 0 || errCode != 0 || data == null) {
            return 0;
        }
        List<Contact> contacts = new ArrayList<>();
        List<RoleFriendShip> ships = new ArrayList<>();
        // Both arrays fill the same two lists; f_order restarts at 0 for groups because it is the
        // index within each array.
        parse(data.optJSONArray("friends"), false, contacts, ships);
        parse(data.optJSONArray("groups"), true, contacts, ships);
        ContactStorage.getInstance().addOrUpdateList(contacts);
        Set<Long> kept = new HashSet<>();
        for (RoleFriendShip ship : ships) {
            // Copying the stored f_id ties the new relation to the existing row for the same role
            // and contact.
            RoleFriendShip old = RoleFriendShipManager.getInstance().getShipByRoleContact(roleId, ship.f_roleId);
            if (old != null) {
                ship.f_id = old.f_id;
            }
            kept.add(ship.f_roleId);
        }
        RoleFriendShipStorage.getInstance().addOrUpdateList(ships);
        List<RoleFriendShip> gone = new ArrayList<>();
        // Queried after the save, so rows just written come back too and are kept because their
        // ids are in kept; for example, stored contacts 1, 2, 3 and an answer of 2, 3, 4 delete
        // only 1.
        for (RoleFriendShip old : RoleFriendShipStorage.getInstance().getSelectItemList("f_belongToRoleId = ?", new String[]{roleId + ""})) {
            if (!kept.contains(old.f_roleId)) {
                gone.add(old);
            }
        }
        // With both arrays missing or empty, kept is empty, so every stored relation of the role
        // is deleted.
        RoleFriendShipStorage.getInstance().delList(gone);
        return 0;
    }

    private void parse(JSONArray array, boolean groups, List<Contact> contacts, List<RoleFriendShip> ships) {
        // A null array is skipped by the loop condition.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            Contact contact = groups ? Contact.parseGroupContact(json) : Contact.parseContact(json);
            // An entry the contact parser rejects adds neither a contact nor a relation but still
            // uses up an index, so f_order can have gaps.
            if (contact == null) {
                continue;
            }
            RoleFriendShip ship = new RoleFriendShip();
            ship.f_roleId = contact.f_roleId;
            ship.f_belongToRoleId = roleId;
            // An explicit type wins; otherwise the type is derived from the contact's group type
            // and the selfCreated flag, which is false when absent.
            ship.f_type = json.has("type") ? json.optInt("type")
                    : RoleFriendShip.getGroupShipType(contact.f_groupType, json.optBoolean("selfCreated"));
            ship.f_relationType = json.optInt("relationType");
            ship.f_notDel = json.optInt("notDel");
            ship.f_order = i;
            contacts.add(contact);
            ships.add(ship);
        }
    }
}
