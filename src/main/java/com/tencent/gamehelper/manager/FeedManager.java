package com.tencent.gamehelper.manager;

import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.storage.FeedStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Cached moments (FeedStorage). A feed list runs newest first, by descending moment id: "before"
 * a moment are the newer ones, "after" it the older ones. A gameId of 0 takes every game and an
 * ownerUserId of 0 or less every author.
 */
public class FeedManager {
    private static volatile FeedManager sInstance = null;

    public static FeedManager getInstance() {
        if (sInstance == null) {
            synchronized (FeedManager.class) {
                if (sInstance == null)
                    sInstance = new FeedManager();
            }
        }
        return sInstance;
    }

    /** The cached moment with this id, or null. */
    public FeedItem getItemById(long feedId) {
        List<FeedItem> list = FeedStorage.getInstance().getSelectItemList("f_feedId = ?", new String[]{feedId + ""});
        return list.size() > 0 ? list.get(0) : null;
    }

    /** The newest count moments. */
    public List<FeedItem> getFirstLimitData(int count, int gameId, long ownerUserId) {
        return query(null, null, gameId, ownerUserId, count);
    }

    /** Up to count moments older than feedId (from the newest when feedId is 0). */
    public List<FeedItem> getAfterLimitData(long feedId, int count, int gameId, long ownerUserId) {
        return feedId > 0 ? query("f_feedId < ?", feedId, gameId, ownerUserId, count)
                : query(null, null, gameId, ownerUserId, count);
    }

    /** Every moment older than feedId. */
    public List<FeedItem> getAfterData(long feedId, int gameId, long ownerUserId) {
        return query("f_feedId < ?", feedId, gameId, ownerUserId, 0);
    }

    /** Every moment newer than feedId. */
    public List<FeedItem> getBeforeData(long feedId, int gameId, long ownerUserId) {
        return getBeforeData(feedId, gameId, ownerUserId, false);
    }

    /** Every moment newer than feedId, and the moment itself when include is set. */
    public List<FeedItem> getBeforeData(long feedId, int gameId, long ownerUserId, boolean include) {
        return query(include ? "f_feedId >= ?" : "f_feedId > ?", feedId, gameId, ownerUserId, 0);
    }

    /** The moments strictly between the two ids, whichever is larger. */
    public List<FeedItem> getBetweenData(long feedId, long otherFeedId, int gameId, long ownerUserId) {
        long low = Math.min(feedId, otherFeedId);
        long high = Math.max(feedId, otherFeedId);
        List<FeedItem> result = new ArrayList<FeedItem>();
        for (FeedItem item : query("f_feedId > ?", low, gameId, ownerUserId, 0)) {
            if (item.f_feedId < high) {
                result.add(item);
            }
        }
        return result;
    }

    private List<FeedItem> query(String idClause, Long feedId, int gameId, long ownerUserId, int limit) {
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<String>();
        if (idClause != null) {
            where.append(idClause);
            args.add(feedId + "");
        }
        if (gameId != 0) {
            where.append(where.length() > 0 ? " AND " : "").append("f_gameId = ?");
            args.add(gameId + "");
        }
        if (ownerUserId > 0) {
            where.append(where.length() > 0 ? " AND " : "").append("f_userId = ?");
            args.add(ownerUserId + "");
        }
        return FeedStorage.getInstance().getSelectItemList(where.length() > 0 ? where.toString() : null,
                args.size() > 0 ? args.toArray(new String[0]) : null, "f_feedId DESC",
                limit > 0 ? limit + "" : null);
    }
}
