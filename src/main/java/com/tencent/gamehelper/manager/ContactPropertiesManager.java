package com.tencent.gamehelper.manager;

import com.tencent.gamehelper.model.ContactProperties;
import com.tencent.gamehelper.storage.ContactPropertiesStorage;

import java.util.List;

/**
 * Per-contact settings (pinning, notification switches) stored in ContactPropertiesStorage.
 */
public class ContactPropertiesManager {
    private static volatile ContactPropertiesManager sInstance = null;

    public static ContactPropertiesManager getInstance() {
        if (sInstance == null) {
            synchronized (ContactPropertiesManager.class) {
                if (sInstance == null)
                    sInstance = new ContactPropertiesManager();
            }
        }
        return sInstance;
    }

    /** The settings one owner keeps for one contact and property type, or null when none. */
    public ContactProperties getContactProperties(long roleId, long belongToRoleId, int properType) {
        List<ContactProperties> list = ContactPropertiesStorage.getInstance().getSelectItemList(
                "f_roleId = ? AND f_belongToRoleId = ? AND f_properType = ?",
                new String[]{roleId + "", belongToRoleId + "", properType + ""});
        return list.size() > 0 ? list.get(0) : null;
    }
}
