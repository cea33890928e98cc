/*
 * One shared Storage for RoleCard rows, created on the first getInstance call, which also
 * registers the table with StorageManager. All event ids are null, so RoleCard writes never reach
 * EventCenter. Reads and writes use only the inherited Storage methods.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.RoleCard;

public class RoleCardStorage extends Storage<RoleCard> {
    private static volatile RoleCardStorage sInstance = null;

    public static RoleCardStorage getInstance() {
        if (sInstance == null) {
            synchronized (RoleCardStorage.class) {
                if (sInstance == null)
                    sInstance = new RoleCardStorage();
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return RoleCard.dbInfo;
    }

    @Override
    public RoleCard getNewItem() {
        return new RoleCard();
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
        return null;
    }
}
