package com.tencent.gamehelper.manager;

import android.text.TextUtils;

import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.GroupMembersScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.GroupMemberShipStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Game contacts (roles and groups) as ContactStorage keeps them, and the lists the role's
 * friendships (RoleFriendShip) and the groups' memberships (GroupMemberShip) make of them.
 */
public class ContactManager {
    private static volatile ContactManager sInstance = null;

    /** RoleFriendShip.f_type of a game friend. */
    private static final int SHIP_FRIEND = 0;

    public static ContactManager getInstance() {
        if (sInstance == null) {
            synchronized (ContactManager.class) {
                if (sInstance == null)
                    sInstance = new ContactManager();
            }
        }
        return sInstance;
    }

    /** The stored contact (role or group) with this id, or null. */
    public Contact getContact(long roleId) {
        List<Contact> list = ContactStorage.getInstance().getSelectItemList("f_roleId = ?", new String[]{roleId + ""});
        return list.size() > 0 ? list.get(0) : null;
    }

    /** The contact's name, or "" when the contact is unknown. */
    public String getRoleNameById(long roleId) {
        Contact contact = getContact(roleId);
        return contact == null || contact.f_roleName == null ? "" : contact.f_roleName;
    }

    /** The contacts the role holds a friendship of this type with, in friendship order. */
    private List<Contact> getShipContacts(long roleId, int type) {
        // The join needs the RoleFriendShip table, which its storage makes.
        RoleFriendShipStorage.getInstance();
        return ContactStorage.getInstance().rawQueryItemList(
                "SELECT C.* FROM RoleFriendShip R INNER JOIN Contact C ON C.f_roleId = R.f_roleId"
                        + " WHERE R.f_belongToRoleId = ? AND R.f_type = ? ORDER BY R.f_order ASC",
                new String[]{roleId + "", type + ""});
    }

    /** The role's game friends; empty without a role. */
    public List<Contact> getFriendsByRole(Role role) {
        if (role == null) {
            return new ArrayList<Contact>();
        }
        return getShipContacts(role.f_roleId, SHIP_FRIEND);
    }

    /** The role's game friends that are online (any non-zero online status). */
    public List<Contact> getOnlineFriendsByRole(Role role) {
        List<Contact> online = new ArrayList<Contact>();
        for (Contact contact : getFriendsByRole(role)) {
            if (contact.f_onlineStatus != 0) {
                online.add(contact);
            }
        }
        return online;
    }

    /** The first five online friends. */
    public List<Contact> get5OnlineFriendsByRole(Role role) {
        List<Contact> online = getOnlineFriendsByRole(role);
        return online.size() > 5 ? new ArrayList<Contact>(online.subList(0, 5)) : online;
    }

    /**
     * The role's game friends that have a platform account (f_userId > 0) and whose name holds
     * the keyword (any name when the keyword is empty).
     */
    public List<Contact> getFriendsWithPlatformAccountByRole(Role role, String keyword) {
        List<Contact> result = new ArrayList<Contact>();
        for (Contact contact : getFriendsByRole(role)) {
            if (contact.f_userId > 0 && matches(contact, keyword)) {
                result.add(contact);
            }
        }
        return result;
    }

    /** The groups the role belongs to with this RoleFriendShip type. */
    public List<Contact> getGroupByRoleAndType(Role role, int type) {
        if (role == null) {
            return new ArrayList<Contact>();
        }
        return getShipContacts(role.f_roleId, type);
    }

    /**
     * Members of a group whose name holds the filter, in member order, from the offset on; at most
     * count of them when count is positive.
     */
    public List<Contact> getGroupMembersById(long groupId, String filter, int offset, int count) {
        // The join needs the GroupMemberShip table, which its storage makes.
        GroupMemberShipStorage.getInstance();
        String sql = "SELECT C.* FROM GroupMemberShip G INNER JOIN Contact C ON C.f_roleId = G.f_roleId"
                + " WHERE G.f_belongToGroupId = ?";
        List<String> args = new ArrayList<String>();
        args.add(groupId + "");
        if (!TextUtils.isEmpty(filter)) {
            sql += " AND C.f_roleName LIKE ?";
            args.add("%" + filter + "%");
        }
        sql += " ORDER BY G.f_order ASC LIMIT ? OFFSET ?";
        args.add((count > 0 ? count : -1) + "");
        args.add(Math.max(offset, 0) + "");
        return ContactStorage.getInstance().rawQueryItemList(sql, args.toArray(new String[0]));
    }

    /** Every member of the group, in member order. */
    public List<Contact> getAllMembersByGroupId(long groupId) {
        return getGroupMembersById(groupId, null, 0, 0);
    }

    /**
     * Members of the group with a platform account, other than the given role, whose name holds
     * the keyword.
     */
    public List<Contact> getGroupMembersWithAppAccountByIdExceptRoleId(long groupId, long exceptRoleId, String keyword) {
        List<Contact> result = new ArrayList<Contact>();
        for (Contact contact : getGroupMembersById(groupId, keyword, 0, 0)) {
            if (contact.f_userId > 0 && contact.f_roleId != exceptRoleId) {
                result.add(contact);
            }
        }
        return result;
    }

    /**
     * Asks the server for the members of each group the role was just found in; each reply stores
     * them through GroupMemberShipManager.
     */
    public void getGroupMemberForNet(ArrayList<Contact> groups, ArrayList<RoleFriendShip> ships, Role role) {
        if (groups == null || role == null) {
            return;
        }
        for (Contact group : groups) {
            NetSceneQueue.getInstance().send(new GroupMembersScene(role, group));
        }
    }

    private static boolean matches(Contact contact, String keyword) {
        return TextUtils.isEmpty(keyword)
                || (contact.f_roleName != null && contact.f_roleName.toLowerCase().contains(keyword.toLowerCase()));
    }
}
