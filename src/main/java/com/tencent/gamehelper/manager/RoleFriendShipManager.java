package com.tencent.gamehelper.manager;

import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * A role's relations to contacts (friends, strangers, groups, chat rooms), as
 * RoleFriendShipStorage keeps them. f_type: 0 friend, 1 recent, 2 nearby, 4 and 5 temporary
 * contacts; the group kinds are those RoleFriendShip.getGroupShipType gives (7 and 8 the user's
 * own groups, 2, 3, 6, 9, 10, 12, 13 and 15 chat rooms).
 */
public class RoleFriendShipManager {
    private static volatile RoleFriendShipManager sInstance = null;

    public static RoleFriendShipManager getInstance() {
        if (sInstance == null) {
            synchronized (RoleFriendShipManager.class) {
                if (sInstance == null)
                    sInstance = new RoleFriendShipManager();
            }
        }
        return sInstance;
    }

    private List<RoleFriendShip> getShips(long roleId) {
        return RoleFriendShipStorage.getInstance().getSelectItemList("f_belongToRoleId = ?",
                new String[]{roleId + ""}, "f_order ASC", null);
    }

    /** The relation of the role to the contact, or null. */
    public RoleFriendShip getShipByRoleContact(long roleId, long contactId) {
        List<RoleFriendShip> list = RoleFriendShipStorage.getInstance().getSelectItemList(
                "f_belongToRoleId = ? AND f_roleId = ?", new String[]{roleId + "", contactId + ""});
        return list.size() > 0 ? list.get(0) : null;
    }

    public RoleFriendShip getShipByRoleContact(Role role, long contactId) {
        return role == null ? null : getShipByRoleContact(role.f_roleId, contactId);
    }

    /** Every relation any of the user's roles has to the contact. */
    public List<RoleFriendShip> getShipByContact(long contactId) {
        return RoleFriendShipStorage.getInstance().getSelectItemList("f_roleId = ?", new String[]{contactId + ""});
    }

    /** The role's game friends. */
    public List<RoleFriendShip> getFriendShipByRole(long roleId) {
        List<RoleFriendShip> result = new ArrayList<RoleFriendShip>();
        for (RoleFriendShip ship : getShips(roleId)) {
            if (ship.f_type == 0) {
                result.add(ship);
            }
        }
        return result;
    }

    /** The role's game friends with their relation (f_relationType). */
    public List<RoleFriendShip> getGameFriendShipList(long roleId) {
        return getFriendShipByRole(roleId);
    }

    /** The role's relations to single persons (not groups or chat rooms). */
    public List<RoleFriendShip> getPersonShipByRole(long roleId) {
        List<RoleFriendShip> result = new ArrayList<RoleFriendShip>();
        for (RoleFriendShip ship : getShips(roleId)) {
            if (!RoleFriendShip.isChatGroup(ship) && !RoleFriendShip.isSelfGroup(ship)
                    && ship.f_type != 11 && ship.f_type != 14) {
                result.add(ship);
            }
        }
        return result;
    }

    /** The groups the role made or joined (types 7 and 8). */
    public List<RoleFriendShip> getGroupShipByRole(long roleId) {
        List<RoleFriendShip> result = new ArrayList<RoleFriendShip>();
        for (RoleFriendShip ship : getShips(roleId)) {
            if (RoleFriendShip.isSelfGroup(ship)) {
                result.add(ship);
            }
        }
        return result;
    }

    /** The role's small groups (teams it made or joined). */
    public List<RoleFriendShip> getSmallGroupByRole(long roleId) {
        return getGroupShipByRole(roleId);
    }

    /** Every chat-room relation of all the user's roles. */
    public List<RoleFriendShip> getAllChatRoomShip() {
        List<RoleFriendShip> result = new ArrayList<RoleFriendShip>();
        for (RoleFriendShip ship : RoleFriendShipStorage.getInstance().getAllItem()) {
            if (RoleFriendShip.isChatGroup(ship)) {
                result.add(ship);
            }
        }
        return result;
    }
}
