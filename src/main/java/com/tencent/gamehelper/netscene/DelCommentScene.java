/*
 * Deletes a comment at /moment/delcomment and, on success, removes it from the cached feed item's
 * comment list. momentId is kept in a field, not in the params map, and is used only for the local
 * lookup; gameId, userId and commentId go into the params map that getParams returns. The rebuilt
 * list and the decremented total are saved via FeedStorage. ON_STG_FEED_COMMENT_DEL is then posted
 * with the feed item and the removed comment's id.
 */
package com.tencent.gamehelper.netscene;

import android.widget.Toast;

import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.FeedManager;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.storage.FeedStorage;
import com.tencent.gamehelper.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelCommentScene extends BaseNetScene
{
    private long momentId;

    @Override
    protected String getUrl()
    {
        return "/moment/delcomment";
    }

    private Map<String, Object> params = new HashMap<>();

    @Override
    protected Map<String, Object> getParams() {return params;}

    public DelCommentScene(int gameId, long userId, long momentId, long commentId) {
        params.put("gameId", gameId);
        params.put("userId", userId);
        params.put("commentId", commentId);
        this.momentId = momentId;
    }

    @Override
    protected int onResponse(int errorCode, int errorType, String errorMsg, JSONObject response) {
        if (errorCode == 0 && errorType == 0) {
            FeedItem feedItem = FeedManager.getInstance().getItemById(momentId);
            if (feedItem != null) {
                // Unboxes the Long the constructor stored under "commentId".
                long commentId = (long) params.get("commentId");
                try {
                    JSONArray commentList = new JSONArray(feedItem.f_commentList);
                    JSONArray newList = new JSONArray();
                    JSONObject comment;
                    // Copies every entry whose commentId differs, so all entries sharing the
                    // deleted id are dropped. Entries without commentId read as 0 through optLong
                    // and are kept unless the deleted id is 0.
                    for (int i = 0; i < commentList.length(); ++i) {
                        comment = commentList.getJSONObject(i);
                        if (comment.optLong("commentId") != commentId)
                            newList.put(comment);
                    }
                    feedItem.f_commentList = newList.toString();
                    // The decrement is clamped at zero: "3" gives "2", and "0" stays "0".
                    if (JsonUtils.isNumber(feedItem.f_commentTotal))
                        feedItem.f_commentTotal = "" + Math.max((0L), JsonUtils.parseLong(feedItem.f_commentTotal) - 1L);
                    FeedStorage.getInstance().addOrUpdate(feedItem, false);
                    Map<String, Object> paramMap = new HashMap<String, Object>();
                    paramMap.put("feed", feedItem);
                    paramMap.put("commentId", commentId);
                    EventCenter.getInstance().postEvent(EventId.ON_STG_FEED_COMMENT_DEL, paramMap);
                } catch (JSONException e) {
                    // An unparseable comment list, or an entry that is not an object, stops
                    // processing before the save and the event.
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(MainApplication.getAppContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        return 0;
    }
}
