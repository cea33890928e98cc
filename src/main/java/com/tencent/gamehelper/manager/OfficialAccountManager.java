/*
 * Looks up official accounts in OfficialAccountsStorage through one lazily created shared
 * instance: by account id, giving a single row or null, and by game id, giving every matching row.
 */
package com.tencent.gamehelper.manager;

import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.storage.OfficialAccountsStorage;

import java.util.List;

/**
 * The games' official accounts, as OfficialAccountsStorage keeps them.
 */
public class OfficialAccountManager {
    private static volatile OfficialAccountManager sInstance = null;

    public static OfficialAccountManager getInstance() {
        if (sInstance == null) {
            synchronized (OfficialAccountManager.class) {
                // The second check inside the lock keeps two threads that both passed the first
                // check from each building an instance.
                if (sInstance == null)
                    sInstance = new OfficialAccountManager();
            }
        }
        return sInstance;
    }

    public OfficialAccountsItem getOfficialAccountById(long accountId) {
        List<OfficialAccountsItem> list = OfficialAccountsStorage.getInstance().getSelectItemList(
                "f_accountId = ?", new String[]{accountId + ""});
        // Only the first row counts if several share the id; an empty result gives null.
        return list.size() > 0 ? list.get(0) : null;
    }

    public List<OfficialAccountsItem> getOfficialAccountListByGameId(int gameId) {
        return OfficialAccountsStorage.getInstance().getSelectItemList("f_gameId = ?", new String[]{gameId + ""});
    }
}
