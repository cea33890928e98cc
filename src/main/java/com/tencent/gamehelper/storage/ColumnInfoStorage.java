/*
 * Binds the ColumnInfo table to Storage, supplies no event ids, and adds one query for a game's
 * columns that are not subscribed.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.ColumnInfo;

import java.util.List;

public class ColumnInfoStorage extends Storage<ColumnInfo> {
    private static volatile ColumnInfoStorage sInstance = null;

    public static ColumnInfoStorage getInstance() {
        if (sInstance == null) {
            synchronized (ColumnInfoStorage.class) {
                if (sInstance == null)
                    sInstance = new ColumnInfoStorage();
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return ColumnInfo.dbInfo;
    }

    @Override
    public ColumnInfo getNewItem() {
        return new ColumnInfo();
    }

    /**
     * Returns null, as the modify and delete getters also do, so this storage names no event for
     * any change.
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

    /** The game's columns the user has not subscribed to. */
    public List<ColumnInfo> getUnSubscribedColumnListByGameId(int gameId) {
        // Both values are bound as strings to the ? placeholders. For gameId 7 the arguments are
        // {"7", "0"}, so only that game's rows with f_isSubscribed stored as 0 match.
        return getSelectItemList("f_gameId = ? AND f_isSubscribed = ?", new String[]{gameId + "", "0"});
    }
}
