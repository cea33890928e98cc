package com.tencent.gamehelper.manager;

import com.tencent.gamehelper.model.League;
import com.tencent.gamehelper.storage.LeagueStorage;

import java.util.List;

/**
 * Cached league pages (schedules, charts), as LeagueStorage keeps them.
 */
public class LeagueManager {
    private static volatile LeagueManager sInstance = null;

    public static LeagueManager getInstance() {
        if (sInstance == null) {
            synchronized (LeagueManager.class) {
                if (sInstance == null)
                    sInstance = new LeagueManager();
            }
        }
        return sInstance;
    }

    /** The cached page of this game, league and page type, or null. */
    public League getLeagueItem(int gameId, int leagueId, int type) {
        List<League> list = LeagueStorage.getInstance().getSelectItemList(
                "f_gameId = ? AND f_leagueId = ? AND f_type = ?",
                new String[]{gameId + "", leagueId + "", type + ""});
        return list.size() > 0 ? list.get(0) : null;
    }
}
