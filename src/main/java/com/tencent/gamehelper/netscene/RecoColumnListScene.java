/*
 * Fetches a page of recommended columns for the current game and channel, starting after
 * lastColumnId. The constructor reads the current user and game, so both must be set before the
 * scene is built. Only a first-page reply (lastColumnId of 0 or less) updates storage: it upserts
 * the listed columns, then deletes every stored unsubscribed column for the game that the server
 * no longer lists, along with its COLUMN_REMIND_ preference.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.ColumnInfo;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.storage.ColumnInfoStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecoColumnListScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    private int gameId = 0;
    /**
     * This value is kept so onResult can tell a first-page load from a later page.
     */
    private long lastColumnId = 0L;

    public RecoColumnListScene(long channelId, long lastColumnId) {
        params.put("userId", AccountMgr.getInstance().getPlatformAccountInfo().userId);
        GameItem curGame = AccountMgr.getInstance().getCurrentGameInfo();
        params.put("gameId", curGame.f_gameId);
        gameId = curGame.f_gameId;
        params.put("channelId", channelId);
        params.put("lastColumnId", lastColumnId);
        this.lastColumnId = lastColumnId;
    }

    @Override
    protected String getUrl() {
        return "/game/recoinfocolumnlist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errorCode, String message, JSONObject responseJSON) {
        // Later pages are ignored because they cover only part of the list, and pruning against a
        // partial list would delete columns that still exist.
        if (errType == 0 && errorCode == 0 && responseJSON != null && lastColumnId <= 0) {
            JSONObject data = responseJSON.optJSONObject("data");
            if (data != null) {
                JSONArray channelList = data.optJSONArray("list");
                data.optBoolean("hasMore");
                if (channelList != null) {
                    List<ColumnInfo> refreshRequestList = new ArrayList<ColumnInfo>();
                    Set<Long> serverTempMap = new HashSet<Long>();
                    for (int i = 0; i < channelList.length(); i++) {
                        JSONObject object = channelList.optJSONObject(i);
                        // The loop index is passed to parseColumnInfo so each column keeps its
                        // position in the server list; entries that parse to null are skipped.
                        ColumnInfo arcColumnInfo = ColumnInfo.parseColumnInfo(object, gameId, false, i);
                        if (arcColumnInfo != null) {
                            refreshRequestList.add(arcColumnInfo);
                            serverTempMap.add(arcColumnInfo.f_columnId);
                        }
                    }
                    // The returned columns are upserted before the stored list is read back, so
                    // the comparison below sees the fresh rows.
                    ColumnInfoStorage.getInstance().addOrUpdateList(refreshRequestList, false);
                    List<ColumnInfo> allList = ColumnInfoStorage.getInstance().getUnSubscribedColumnListByGameId(gameId);
                    refreshRequestList = new ArrayList<ColumnInfo>();
                    for (ColumnInfo columnInfo : allList) {
                        // Any stored unsubscribed column whose id is missing from the server's
                        // list counts as stale. For example, if storage holds 1, 2 and 3 and the
                        // server returns 1 and 3, only column 2 is removed.
                        if (!serverTempMap.contains(columnInfo.f_columnId)) {
                            refreshRequestList.add(columnInfo);
                        }
                    }
                    if (refreshRequestList.size() > 0) {
                        ColumnInfoStorage.getInstance().delList(refreshRequestList, true);
                        for (ColumnInfo cc : refreshRequestList) {
                            // Each removed column's remind flag is dropped too, so no stale
                            // preference stays behind.
                            AppPrefs.getInstance().remove("COLUMN_REMIND_" + cc.f_columnId);
                        }
                    }
                }
            }
        }
        return 0;
    }
}
