package com.tencent.gamehelper.ui.contact;

import com.tencent.gamehelper.manager.GroupMemberShipManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.RoleFriendShip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The stored members of a group (category type 1, from an entry "groupId_<id>"; the category's con
 * is the group). Selecting it fetches the members again.
 */
public class RecentParser extends ContactListPage<RoleFriendShip> {
    @Override
    public List<Object> loadItems() {
        List<Object> ret = new ArrayList<Object>();
        if (category != null && category.con != null) {
            List<Contact> members = GroupMemberShipManager.getInstance().getGroupMemberByGroup(category.con.f_roleId);
            if (members != null) {
                ret.addAll(members);
            }
        }
        return ret;
    }

    @Override
    public List<ContactCategory> parseCategories(JSONObject entry) {
        List<ContactCategory> ret = super.parseCategories(entry);
        ret.get(0).con = groupOf(entry);
        return ret;
    }
}
