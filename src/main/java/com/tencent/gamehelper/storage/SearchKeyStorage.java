/*
 * One shared Storage for SearchKey rows, created and its table registered on the first getInstance
 * call. All three event ids are null, so saving or deleting search keys never posts an event; all
 * work is done by the inherited Storage methods.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.SearchKey;

public class SearchKeyStorage extends Storage<SearchKey> {
    private static volatile SearchKeyStorage sInstance = null;

    public static SearchKeyStorage getInstance() {
        if (sInstance == null) {
            synchronized (SearchKeyStorage.class) {
                if (sInstance == null)
                    sInstance = new SearchKeyStorage();
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return SearchKey.dbInfo;
    }

    @Override
    public SearchKey getNewItem() {
        return new SearchKey();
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
