/*
 * Binds the GameItem table to Storage with a separate event id for add, modify and delete. It adds
 * two reads: one game by id, and the games marked selected in their stored order.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.GameItem;

import java.util.List;

public class GameStorage extends Storage<GameItem> {
    private static volatile GameStorage sInstance = null;

    public static GameStorage getInstance() {
        if (sInstance == null) {
            synchronized (GameStorage.class) {
                if (sInstance == null)
                    sInstance = new GameStorage();
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return GameItem.dbInfo;
    }

    @Override
    public GameItem getNewItem() {
        return new GameItem();
    }

    @Override
    public EventId getAddEventId() {
        return EventId.ON_STG_GAME_ADD;
    }

    @Override
    public EventId getMODEventId() {
        return EventId.ON_STG_GAME_MOD;
    }

    @Override
    public EventId getDELEventId() {
        return EventId.ON_STG_GAME_DEL;
    }

    /** The stored game with this id, or null. */
    public GameItem getItemByGameId(int gameId) {
        // gameId becomes a string for the placeholder, so 12 is bound as "12". If several rows
        // share the id, the first in list order is returned, and an empty list gives null.
        List<GameItem> list = getSelectItemList("f_gameId = ?", new String[]{gameId + ""});
        return list.size() > 0 ? list.get(0) : null;
    }

    /** The games the user has selected, in their order. */
    public List<GameItem> querySelectGames() {
        // Selection is matched as the string "1", and rows come back sorted by f_order ascending,
        // so the returned list follows that column.
        return getSelectItemList("f_isSelected = ?", new String[]{"1"}, "f_order ASC", null);
    }
}
