/*
 * One shared Storage for League rows; the first getInstance call creates it and registers its
 * table. Every event id is null, so adding, updating or deleting leagues never posts an event. All
 * reads go through the inherited Storage queries.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.League;

public class LeagueStorage extends Storage<League> {
    private static volatile LeagueStorage sInstance = null;

    public static LeagueStorage getInstance() {
        if (sInstance == null) {
            synchronized (LeagueStorage.class) {
                if (sInstance == null)
                    sInstance = new LeagueStorage();
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return League.dbInfo;
    }

    @Override
    public League getNewItem() {
        return new League();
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
