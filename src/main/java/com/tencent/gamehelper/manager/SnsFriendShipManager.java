package com.tencent.gamehelper.manager;

import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.SnsFriendShip;
import com.tencent.gamehelper.storage.SnsFriendShipStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends a role has through its social platform account (QQ/WeChat friends who play the game):
 * SnsFriendShip rows keyed by the role's openId and the friend's role id.
 */
public class SnsFriendShipManager {
    private static volatile SnsFriendShipManager sInstance = null;

    public static SnsFriendShipManager getInstance() {
        if (sInstance == null) {
            synchronized (SnsFriendShipManager.class) {
                if (sInstance == null)
                    sInstance = new SnsFriendShipManager();
            }
        }
        return sInstance;
    }

    /** The role's platform friends; empty without a role. */
    public List<SnsFriendShip> getSnsFriendShipList(Role role) {
        if (role == null || role.f_openId == null) {
            return new ArrayList<SnsFriendShip>();
        }
        return SnsFriendShipStorage.getInstance().getSelectItemList("f_openId = ?", new String[]{role.f_openId});
    }

    /** The relation of the openId's owner to the friend role, or null. */
    public SnsFriendShip getSnsFriendShip(String openId, long roleId) {
        if (openId == null) {
            return null;
        }
        List<SnsFriendShip> list = SnsFriendShipStorage.getInstance().getSelectItemList(
                "f_openId = ? AND f_roleId = ?", new String[]{openId, roleId + ""});
        return list.size() > 0 ? list.get(0) : null;
    }

    /** The stored contacts of the role's platform friends. */
    public List<Contact> getSnsFriend(Role role) {
        List<Contact> contacts = new ArrayList<Contact>();
        for (SnsFriendShip ship : getSnsFriendShipList(role)) {
            Contact contact = ContactManager.getInstance().getContact(ship.f_roleId);
            if (contact != null) {
                contacts.add(contact);
            }
        }
        return contacts;
    }
}
