/*
 * Binds the AppFriendShip table to the generic Storage base. It supplies AppFriendShip.dbInfo as
 * the table description, a new empty item on each request, and a separate event id for add, modify
 * and delete.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.AppFriendShip;

public class AppFriendShipStorage extends Storage<AppFriendShip> {
    private static volatile AppFriendShipStorage sInstance = null;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance; after the first creation, calls skip the lock.
     */
    public static AppFriendShipStorage getInstance() {
        if (sInstance == null) {
            synchronized (AppFriendShipStorage.class) {
                if (sInstance == null)
                    sInstance = new AppFriendShipStorage();
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return AppFriendShip.dbInfo;
    }

    @Override
    public AppFriendShip getNewItem() {
        return new AppFriendShip();
    }

    @Override
    public EventId getAddEventId() {
        return EventId.ON_STG_APPFRIENDSHIP_ADD;
    }

    @Override
    public EventId getMODEventId() {
        return EventId.ON_STG_APPFRIENDSHIP_MOD;
    }

    @Override
    public EventId getDELEventId() {
        return EventId.ON_STG_APPFRIENDSHIP_DEL;
    }
}
