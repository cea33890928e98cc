/*
 * Loads pages of friends' feeds and keeps the list's scroll place across visits. Requests are
 * built from the feed cache, so the server learns which items after lastFeedId are already held
 * and at what version. onListViewAttached saves position, offset, lastFeedId, time and page size
 * as JSON in AppPrefs. onReleased reads them back and falls back to a fresh first page when the
 * save is over five minutes old or was taken at the top.
 */
package com.tencent.gamehelper.ui.moment;

import android.app.Activity;
import android.widget.ListView;

import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.manager.FeedManager;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.FeedListScene;
import com.tencent.gamehelper.ui.moment.model.MomentConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendStateListController extends AbstractMomentFeedAdapter {
    private String friendStateKey = "key_feed_friend_state";

    public FriendStateListController(Activity activity, ListView listView, FeedPageState pageState) {
        super(activity, listView, pageState);
        // The roleGameId suffix gives each game its own saved place.
        friendStateKey = "key_feed_friend_state" + pageState.roleGameId;
    }

    @Override
    public BaseNetScene createNetScene() {
        FeedItem lastFeed = FeedManager.getInstance().getItemById(lastFeedId);
        // lastTime is 0 when lastFeedId is not in the cache.
        long lastTime = (lastFeed == null) ? 0 : lastFeed.f_time;
        // The cached items returned for pageSize, roleGameId and ownerUserId are reported back,
        // each with its version.
        List<FeedItem> feedItems = FeedManager.getInstance().getAfterLimitData(lastFeedId, pageSize, pageState.roleGameId, pageState.ownerUserId);
        JSONArray array = new JSONArray();
        // Each cached item after lastFeedId is sent as a [feedId, version] pair.
        for (FeedItem item : feedItems) {
            JSONArray fromInfo = new JSONArray();
            fromInfo.put(item.f_feedId);
            fromInfo.put(item.f_version);
            array.put(fromInfo);
        }
        return new FeedListScene(pageState.sceneType, pageState.roleGameId, pageState.roleId, lastTime, lastFeedId, array, pageSize);
    }

    @Override
    public void onListViewAttached(ListView listView) {
        JSONObject saveJson = new JSONObject();
        // The time is stored so that onReleased can judge how old the saved place is.
        leaveTime = System.currentTimeMillis();
        firstVisiblePosition = listView.getFirstVisiblePosition();
        // Distance is 0 when there is no visible child, since getChildAt(0) is null on an empty list.
        firstVisibleDistance = listView.getChildAt(0) == null ? 0 : listView.getChildAt(0).getTop();
        try {
            saveJson.put("position", firstVisiblePosition);
            saveJson.put("distance", firstVisibleDistance);
            saveJson.put("updateId", lastFeedId);
            saveJson.put("leaveTime", leaveTime);
            // pageSize is saved so that a restore uses the same page size.
            saveJson.put("itemCount", pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppPrefs.getInstance().putString(friendStateKey, saveJson.toString());
    }

    @Override
    public void onReleased() {
        // 缓存值
        String friendStateStr = AppPrefs.getInstance().getString(friendStateKey);
        // Keys missing from the JSON read back as 0 through the opt getters. With no saved string,
        // the fields keep their current values.
        if (friendStateStr != null) {
            try {
                JSONObject friendStateJson = new JSONObject(friendStateStr);
                firstVisiblePosition = friendStateJson.optInt("position");
                firstVisibleDistance = friendStateJson.optInt("distance");
                lastFeedId = friendStateJson.optLong("updateId");
                leaveTime = friendStateJson.optLong("leaveTime");
                pageSize = friendStateJson.optInt("itemCount");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Example: left 4 minutes ago at position 7, the place is kept; left 6 minutes ago, the
        // place is reset to the top.
        if (System.currentTimeMillis() - leaveTime > 300000) { // 上一次离开动态超过了5分钟，那么重新从头加载
            firstVisiblePosition = 0;
        }

        // 从头reload
        if (firstVisiblePosition == 0) {
            // Position 0 alone also leads here, so a save taken at the top restarts with
            // MomentConfig's default page size.
            firstVisibleDistance = 0;
            lastFeedId = 0;
            pageSize = MomentConfig.getMomentPageNum();
        }
    }
}
