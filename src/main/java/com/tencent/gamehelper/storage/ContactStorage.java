/*
 * Binds the Contact table to Storage through Contact.dbInfo and a factory for empty items. Of the
 * three change kinds, only modification has an event id.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.Contact;

public class ContactStorage extends Storage<Contact> {
    private static volatile ContactStorage sInstance = null;

    public static ContactStorage getInstance() {
        if (sInstance == null) {
            synchronized (ContactStorage.class) {
                if (sInstance == null)
                    sInstance = new ContactStorage();
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return Contact.dbInfo;
    }

    @Override
    public Contact getNewItem() {
        return new Contact();
    }

    /**
     * Add and delete return null; ON_STG_CONTACT_MOD below is the only event id this storage
     * names.
     */
    @Override
    public EventId getAddEventId() {
        return null;
    }

    @Override
    public EventId getMODEventId() {
        return EventId.ON_STG_CONTACT_MOD;
    }

    @Override
    public EventId getDELEventId() {
        return null;
    }
}
