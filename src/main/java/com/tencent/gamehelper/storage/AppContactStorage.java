/*
 * Binds the AppContact table to the generic Storage base. It returns AppContact.dbInfo as the
 * table description and a new empty AppContact on request, and it gives add, modify and delete
 * each their own event id.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.AppContact;

public class AppContactStorage extends Storage<AppContact> {
    /**
     * volatile ensures that a thread which sees a non-null reference also sees the fully built
     * object, which the unlocked first check in getInstance relies on.
     */
    private static volatile AppContactStorage sInstance = null;

    public static AppContactStorage getInstance() {
        if (sInstance == null) {
            synchronized (AppContactStorage.class) {
                if (sInstance == null)
                    sInstance = new AppContactStorage();
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return AppContact.dbInfo;
    }

    @Override
    public AppContact getNewItem() {
        return new AppContact();
    }

    @Override
    public EventId getAddEventId() {
        return EventId.ON_STG_APPCONTACT_ADD;
    }

    @Override
    public EventId getMODEventId() {
        return EventId.ON_STG_APPCONTACT_MOD;
    }

    @Override
    public EventId getDELEventId() {
        return EventId.ON_STG_APPCONTACT_DEL;
    }
}
