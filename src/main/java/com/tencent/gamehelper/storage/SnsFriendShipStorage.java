/*
 * Gives one shared store for SnsFriendShip rows, built on the first getInstance call through the
 * Storage constructor, which registers the table. Inserts, updates and deletes that change rows
 * post ON_STG_SNSFRIENDSHIP_ADD, _MOD or _DEL with the items involved, unless sendEvent is false.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.SnsFriendShip;

public class SnsFriendShipStorage extends Storage<SnsFriendShip> {
    private static volatile SnsFriendShipStorage sInstance = null;

    public static SnsFriendShipStorage getInstance() {
        if (sInstance == null) {
            synchronized (SnsFriendShipStorage.class) {
                if (sInstance == null)
                    sInstance = new SnsFriendShipStorage();
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return SnsFriendShip.dbInfo;
    }

    @Override
    public SnsFriendShip getNewItem() {
        return new SnsFriendShip();
    }

    @Override
    public EventId getAddEventId() {
        return EventId.ON_STG_SNSFRIENDSHIP_ADD;
    }

    @Override
    public EventId getMODEventId() {
        return EventId.ON_STG_SNSFRIENDSHIP_MOD;
    }

    @Override
    public EventId getDELEventId() {
        return EventId.ON_STG_SNSFRIENDSHIP_DEL;
    }
}
