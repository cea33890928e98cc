/*
 * One shared Storage for OfficialAccountsItem rows, built on the first getInstance call. Only
 * deletes post an event, ON_STG_OFFICIAL_DEL; the add and modify ids are null, so inserts and
 * updates post nothing. For del(rowId) and delAll the event lists the rows read before the delete,
 * and for del(item) it lists the item passed in.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.OfficialAccountsItem;

public class OfficialAccountsStorage extends Storage<OfficialAccountsItem> {
    private static volatile OfficialAccountsStorage sInstance = null;

    public static OfficialAccountsStorage getInstance() {
        if (sInstance == null) {
            synchronized (OfficialAccountsStorage.class) {
                if (sInstance == null)
                    sInstance = new OfficialAccountsStorage();
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return OfficialAccountsItem.dbInfo;
    }

    @Override
    public OfficialAccountsItem getNewItem() {
        return new OfficialAccountsItem();
    }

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
        return EventId.ON_STG_OFFICIAL_DEL;
    }
}
