package com.tencent.gamehelper.manager;

import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GroupMemberShip;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.GroupMemberShipStorage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Group members: the member contacts in ContactStorage and who belongs to which group in
 * GroupMemberShipStorage.
 */
public class GroupMemberShipManager {
    private static volatile GroupMemberShipManager sInstance = null;

    public static GroupMemberShipManager getInstance() {
        if (sInstance == null) {
            synchronized (GroupMemberShipManager.class) {
                if (sInstance == null)
                    sInstance = new GroupMemberShipManager();
            }
        }
        return sInstance;
    }

    /** The group's members, in member order. */
    public List<Contact> getGroupMemberByGroup(long groupId) {
        return ContactManager.getInstance().getAllMembersByGroupId(groupId);
    }

    public int getGroupMemberCount(long groupId) {
        return GroupMemberShipStorage.getInstance().getSelectItemList("f_belongToGroupId = ?",
                new String[]{groupId + ""}).size();
    }

    /** Members whose online status is not 0. */
    public int getGroupMemberOnlineCount(long groupId) {
        int count = 0;
        for (Contact member : getGroupMemberByGroup(groupId)) {
            if (member.f_onlineStatus != 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Takes a fresh member list of the group: stores the member contacts and memberships, and
     * drops the stored memberships of members no longer listed.
     */
    public void updateGroupMemberAndGroupMemberShip(long groupId, List<Contact> members, List<GroupMemberShip> ships) {
        if (members != null && members.size() > 0) {
            ContactStorage.getInstance().addOrUpdateList(members);
        }
        Set<Long> memberIds = new HashSet<Long>();
        if (ships != null) {
            for (GroupMemberShip ship : ships) {
                memberIds.add(ship.f_roleId);
            }
        }
        List<GroupMemberShip> gone = new ArrayList<GroupMemberShip>();
        for (GroupMemberShip old : GroupMemberShipStorage.getInstance().getSelectItemList("f_belongToGroupId = ?",
                new String[]{groupId + ""})) {
            if (!memberIds.contains(old.f_roleId)) {
                gone.add(old);
            }
        }
        if (gone.size() > 0) {
            GroupMemberShipStorage.getInstance().delList(gone);
        }
        if (ships != null && ships.size() > 0) {
            GroupMemberShipStorage.getInstance().addOrUpdateList(ships);
        }
    }
}
