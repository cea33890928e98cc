package com.tencent.gamehelper.ui.contact;

import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.DBItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The app user's friends, strangers or blacklist (category types 4, 5, 6), shown in two sections:
 * app users ("助手..."), then game roles ("角色...").
 */
public class ContactSectionItems extends ContactListPage<DBItem> {

    /** A section header (or footer row) of a contact page. */
    public static class SectionItem {
        public int type;
        public String title;
    }

    @Override
    protected String getHeaderPrefix() {
        if (category == null) {
            return "";
        }
        switch (category.type) {
            case ContactCategory.TYPE_APPFRIENDS:
                return "好友";
            case ContactCategory.TYPE_STRANGER:
                return "陌生人";
            case ContactCategory.TYPE_BLACKLIST:
                return "黑名单";
            default:
                return "";
        }
    }

    /** The role contacts of the page (strangers met in the game). */
    @Override
    public List<Object> loadItems() {
        return loadContacts();
    }

    /** The app users of the page. */
    @Override
    public List<Object> loadFriendItems() {
        List<Object> ret = new ArrayList<Object>();
        for (DBItem item : items) {
            if (item instanceof AppFriendShip) {
                AppContact contact = AppContactManager.getInstance().getAppContact(((AppFriendShip) item).f_userId);
                if (contact != null) {
                    ret.add(contact);
                }
            }
        }
        return ret;
    }
}
