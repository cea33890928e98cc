/*
 * Binds the FeedItem table to the generic Storage base through its table description and a factory
 * for empty items, with no event id for any change.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.FeedItem;

public class FeedStorage extends Storage<FeedItem> {
    private static volatile FeedStorage sInstance = null;

    public static FeedStorage getInstance() {
        if (sInstance == null) {
            synchronized (FeedStorage.class) {
                if (sInstance == null)
                    sInstance = new FeedStorage();
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return FeedItem.dbInfo;
    }

    @Override
    public FeedItem getNewItem() {
        return new FeedItem();
    }

    /**
     * Returns null, as the modify and delete getters also do.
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
