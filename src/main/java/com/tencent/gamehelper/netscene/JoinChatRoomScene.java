package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.utils.AccountUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Joins a role (the game's main role when none is given) to the game's chat rooms. The rooms in
 * the answer's data array are stored as that role's group contacts, and the account is marked as
 * having a chat role in the game (ChatMessageNetScene asks again while it is not).
 */
public class JoinChatRoomScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();
    private int gameId;
    private long roleId;

    public JoinChatRoomScene(int gameId, boolean firstSelect, boolean autoJoin) {
        this(gameId, firstSelect, autoJoin, 0);
    }

    public JoinChatRoomScene(int gameId, boolean firstSelect, boolean autoJoin, long roleId) {
        this.gameId = gameId;
        this.roleId = roleId;
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        if (info != null) {
            params.put("userId", info.userId);
            params.put("token", info.token);
        }
        params.put("gameId", gameId);
        params.put("firstSelect", firstSelect ? 1 : 0);
        params.put("autoJoin", autoJoin ? 1 : 0);
        if (roleId > 0) {
            params.put("roleId", roleId);
        }
    }

    @Override
    protected String getPath() {
        return "/game/joinchatroom";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errCode, String msg, JSONObject resp) {
        if (errType == 0 && errCode == 0) {
            Role role = roleId > 0 ? RoleManager.getInstance().getRoleByRoleId(roleId)
                    : RoleManager.getInstance().getMainRoleByGameId(gameId);
            if (role != null) {
                saveGroups(resp.optJSONArray("data"), role.f_roleId);
                AppPrefs.getInstance().putInt("KEY_HAS_CHATROLE_" + AccountUtil.getAccountName() + "_" + gameId, 1);
            }
        }
        return 0;
    }

    /** Stores the groups of an answer as contacts of the role, in the answer's order. */
    static void saveGroups(JSONArray groups, long roleId) {
        if (groups == null) {
            return;
        }
        List<Contact> contacts = new ArrayList<Contact>();
        List<RoleFriendShip> ships = new ArrayList<RoleFriendShip>();
        for (int i = 0; i < groups.length(); i++) {
            Contact contact = Contact.parseGroupContact(groups.optJSONObject(i));
            if (contact != null) {
                contacts.add(contact);
                RoleFriendShip ship = RoleFriendShip.getGroupShip(contact, roleId, false);
                ship.f_order = i;
                ships.add(ship);
            }
        }
        ContactStorage.getInstance().addOrUpdateList(contacts);
        RoleFriendShipStorage.getInstance().addOrUpdateList(ships);
    }
}
