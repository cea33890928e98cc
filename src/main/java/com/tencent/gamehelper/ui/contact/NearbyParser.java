package com.tencent.gamehelper.ui.contact;

import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.GroupOnlinesScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Who is online in a group or chat room, loaded page by page from the server (type 2: a group from
 * an entry "groupId_<id>"; type 3: one category per chat room the role is in). The answer's rows
 * are parsed by the screen into the ContactCache, which this page then lists.
 */
public class NearbyParser extends ContactListPage<RoleFriendShip> {

    /** Rows come page by page into one flat list. */
    @Override
    protected int getSearchType() {
        return 0;
    }

    @Override
    protected boolean hasPendingData() {
        return false;
    }

    @Override
    protected boolean hasMoreItems() {
        return true;
    }

    /** The request carries the group's relation as its user data, so the screen can drop stale answers. */
    @Override
    public void loadPage(int page, OnNetEndListener listener) {
        if (category == null || category.con == null || role == null) {
            return;
        }
        RoleFriendShip ship = RoleFriendShipManager.getInstance().getShipByRoleContact(role, category.con.f_roleId);
        if (ship == null) {
            ship = RoleFriendShip.getGroupShip(category.con, role.f_roleId, false);
        }
        GroupOnlinesScene scene = new GroupOnlinesScene(ship, page);
        scene.setUserData(ship);
        scene.setOnNetEndListener(listener);
        NetSceneQueue.getInstance().send(scene);
    }

    @Override
    public List<Object> loadItems() {
        List<Object> ret = new ArrayList<Object>();
        if (callback != null && category != null && category.con != null && role != null
                && callback.matchesOwner(category.con.f_roleId, role.f_roleId)) {
            ret.addAll(callback.getItems());
        }
        return ret;
    }

    @Override
    public List<ContactCategory> parseCategories(JSONObject entry) {
        if (entry.optInt("type") != ContactCategory.TYPE_ROOM) {
            List<ContactCategory> ret = super.parseCategories(entry);
            ret.get(0).con = groupOf(entry);
            return ret;
        }
        List<ContactCategory> ret = new ArrayList<ContactCategory>();
        for (RoleFriendShip ship : items) {
            Contact room = ContactManager.getInstance().getContact(ship.f_roleId);
            if (room != null) {
                ContactCategory category = new ContactCategory(room.f_roleName, ContactCategory.TYPE_ROOM);
                category.order = ship.f_order;
                category.con = room;
                ret.add(category);
            }
        }
        return ret;
    }
}
