/*
 * Builds the chat-room tab from stored data. refresh reads the role's relations in ascending
 * f_order, keeps those that getFriendShipType maps to the room type, and rebuilds pages from them.
 * getCategories then reads the pages map that refresh sets.
 */
package com.tencent.gamehelper.ui.contact;

import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Pages of the chat-room tab: one category per chat room of the role (relation types that map to
 * page type 3), each listing who is online there.
 */
public class ChatRoomListLoader extends ContactPageManager {

    @Override
    public void refresh() {
        List<RoleFriendShip> rooms = new ArrayList<RoleFriendShip>();
        // Without a role nothing is read, so pages is built from an empty list.
        if (role != null) {
            for (RoleFriendShip ship : RoleFriendShipStorage.getInstance().getSelectItemList(
                    "f_belongToRoleId = ?", new String[]{role.f_roleId + ""}, "f_order ASC", null)) {
                if (getFriendShipType(ship, ship.f_type) == ContactCategory.TYPE_ROOM) {
                    rooms.add(ship);
                }
            }
        }
        pages = buildRoleFriendPages(rooms);
    }

    @Override
    public List<ContactCategory> getCategories() {
        List<ContactCategory> categories = new ArrayList<ContactCategory>();
        // When pages holds no room page, the result is an empty list.
        ContactPage page = pages.get(ContactCategory.TYPE_ROOM);
        if (page != null) {
            try {
                // The page gets an entry carrying only the room type. If put or buildCategories
                // throws, the trace is printed and nothing is added.
                categories.addAll(page.buildCategories(new JSONObject().put("type", ContactCategory.TYPE_ROOM)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sorting happens after the page returns its categories, so their order comes from
        // categoryComparator.
        Collections.sort(categories, categoryComparator);
        return categories;
    }
}
