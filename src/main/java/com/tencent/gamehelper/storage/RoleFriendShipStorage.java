/*
 * Gives one shared store for RoleFriendShip rows; the first getInstance call builds it, and the
 * Storage constructor registers its table. Adds, modifications and deletes post
 * ON_STG_ROLEFRIENDSHIP_ADD, _MOD or _DEL with the items concerned. A write that changes no row
 * posts nothing.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.RoleFriendShip;

public class RoleFriendShipStorage extends Storage<RoleFriendShip> {
    private static volatile RoleFriendShipStorage sInstance = null;

    public static RoleFriendShipStorage getInstance() {
        if (sInstance == null) {
            synchronized (RoleFriendShipStorage.class) {
                if (sInstance == null)
                    sInstance = new RoleFriendShipStorage();
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return RoleFriendShip.dbInfo;
    }

    @Override
    public RoleFriendShip getNewItem() {
        return new RoleFriendShip();
    }

    @Override
    public EventId getAddEventId() {
        return EventId.ON_STG_ROLEFRIENDSHIP_ADD;
    }

    @Override
    public EventId getMODEventId() {
        return EventId.ON_STG_ROLEFRIENDSHIP_MOD;
    }

    @Override
    public EventId getDELEventId() {
        return EventId.ON_STG_ROLEFRIENDSHIP_DEL;
    }
}
