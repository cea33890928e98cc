/*
 * Removes a keyword from one game's search history in SearchKeyStorage, through a lazily created
 * shared instance.
 */
package com.tencent.gamehelper.manager;

import com.tencent.gamehelper.model.SearchKey;
import com.tencent.gamehelper.storage.SearchKeyStorage;

import java.util.List;

/**
 * The search history, as SearchKeyStorage keeps it.
 */
public class SearchKeyManager {
    private static volatile SearchKeyManager sInstance = null;

    public static SearchKeyManager getInstance() {
        if (sInstance == null) {
            synchronized (SearchKeyManager.class) {
                if (sInstance == null)
                    sInstance = new SearchKeyManager();
            }
        }
        return sInstance;
    }

    /** Removes a keyword from the game's search history. */
    public void deleteKey(String key, int gameId) {
        // A null key returns at once, before any query is built from it.
        if (key == null) {
            return;
        }
        // Every row matching both key and game is fetched, so duplicate entries all go, while the
        // same key under other games stays.
        List<SearchKey> list = SearchKeyStorage.getInstance().getSelectItemList("f_key = ? AND f_gameId = ?",
                new String[]{key, gameId + ""});
        SearchKeyStorage.getInstance().delList(list);
    }
}
