package com.tencent.gamehelper.ui.contact;

import android.text.TextUtils;

import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RemarkManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.SnsFriendShip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * What the contact pages share: rows in sections (app users, then roles; the screens act on
 * section rows only), the text a row is searched by (its remark or name), the match count shown
 * beside a category while searching, and one category per configured entry.
 */
abstract class ContactListPage<T extends DBItem> extends ContactPage<T> {

    @Override
    protected int getSearchType() {
        return 2;
    }

    @Override
    protected boolean hasPendingData() {
        return true;
    }

    @Override
    public void addItem(T item) {
        items.add(item);
    }

    @Override
    public String getSearchText(Object target) {
        if (target instanceof Contact) {
            Contact contact = (Contact) target;
            return RemarkManager.getInstance().getRemark(contact.f_userId, contact.f_roleId, contact.f_roleName);
        } else if (target instanceof AppContact) {
            AppContact contact = (AppContact) target;
            return RemarkManager.getInstance().getRemarkByUserId(contact.f_userId, contact.f_nickname);
        } else if (target instanceof OfficialAccountsItem) {
            return ((OfficialAccountsItem) target).f_name;
        }
        return null;
    }

    /** With a search word, how many rows match it (e.g. "3"); empty without a word or a match. */
    @Override
    public String toSearchKey(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return "";
        }
        int found = getSearchResults(keyword).size();
        return found > 0 ? String.valueOf(found) : "";
    }

    @Override
    public List<Object> loadItems() {
        return new ArrayList<Object>();
    }

    @Override
    public List<Object> loadFriendItems() {
        return new ArrayList<Object>();
    }

    @Override
    public List<Object> loadGroupItems() {
        return new ArrayList<Object>();
    }

    @Override
    public List<ContactCategory> parseCategories(JSONObject entry) {
        List<ContactCategory> ret = new ArrayList<ContactCategory>();
        ContactCategory category = new ContactCategory(entry.optString("name"), entry.optInt("type"));
        category.order = entry.optInt("order");
        ret.add(category);
        return ret;
    }

    /** The stored contacts of the page's role relations, in their order; unknown ones are left out. */
    protected List<Object> loadContacts() {
        List<Object> ret = new ArrayList<Object>();
        for (T item : items) {
            long roleId = item instanceof RoleFriendShip ? ((RoleFriendShip) item).f_roleId
                    : item instanceof SnsFriendShip ? ((SnsFriendShip) item).f_roleId : 0;
            Contact contact = roleId != 0 ? ContactManager.getInstance().getContact(roleId) : null;
            if (contact != null) {
                ret.add(contact);
            }
        }
        return ret;
    }

    /** The group an entry "groupId_<id>" names, or null when it is not stored. */
    protected static Contact groupOf(JSONObject entry) {
        String id = entry.optString("id");
        int at = id.indexOf("groupId_");
        if (at < 0) {
            return null;
        }
        try {
            return ContactManager.getInstance().getContact(Long.parseLong(id.substring(at + 8)));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
