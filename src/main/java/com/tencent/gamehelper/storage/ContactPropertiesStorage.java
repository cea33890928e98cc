/*
 * Binds the ContactProperties table to the generic Storage base through its table description and
 * a factory for empty items, and names no event id for add, modify or delete.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.ContactProperties;

public class ContactPropertiesStorage extends Storage<ContactProperties> {
    private static volatile ContactPropertiesStorage sInstance = null;

    /**
     * Creates the single instance on first use. The lock and the second check keep two threads
     * from each building one.
     */
    public static ContactPropertiesStorage getInstance() {
        if (sInstance == null) {
            synchronized (ContactPropertiesStorage.class) {
                if (sInstance == null)
                    sInstance = new ContactPropertiesStorage();
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return ContactProperties.dbInfo;
    }

    @Override
    public ContactProperties getNewItem() {
        return new ContactProperties();
    }

    /**
     * null here and in the two getters below means this storage supplies no event id for any kind
     * of change.
     */
    @Override
    public EventId getAddEventId() {
        return null;
    }

    @Override
    public EventId getMODEventId() {
        return null;
    }

    @Override
    public EventId getDELEventId() {
        return null;
    }
}
