/*
 * Deletes a moment at /moment/del and, on success, removes the matching cached feed item from
 * FeedStorage and posts ON_STG_FEED_ITEM_DEL with that item. If FeedManager no longer holds the
 * item, nothing local changes. Errors show a short toast.
 */
package com.tencent.gamehelper.netscene;

import android.widget.Toast;

import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.FeedManager;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.storage.FeedStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DelMomentScene extends BaseNetScene
{
    @Override
    protected String getUrl() {return "/moment/del";}

    private Map<String, Object> params = new HashMap<>();

    @Override
    protected Map<String, Object> getParams() {return params;}

    public DelMomentScene(int gameid, long userid, long momentid) {
        params.put("gameId", gameid);
        params.put("userId", userid);
        params.put("momentId", momentid);
    }

    @Override
    protected int onResponse(int errorCode, int errorType, String errorMsg, JSONObject response) {
        if (errorCode == 0 && errorType == 0) {
            // The unboxing cast relies on the constructor having stored momentid as a long.
            long momentId = (long) params.get("momentId");
            FeedItem feedItem = FeedManager.getInstance().getItemById(momentId);
            if (feedItem != null) {
                FeedStorage.getInstance().del(feedItem, false);
                EventCenter.getInstance().postEvent(EventId.ON_STG_FEED_ITEM_DEL, feedItem);
            }
        } else {
            Toast.makeText(MainApplication.getAppContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        return 0;
    }
}
