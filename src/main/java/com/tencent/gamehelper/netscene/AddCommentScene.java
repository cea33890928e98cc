/*
 * Posts a new comment on a moment to /moment/addcomment and, on success, appends it to the locally
 * cached feed item. The constructor fills one params map that getParams returns and that
 * onResponse reads back, so the momentId and CommentData given at construction are the ones
 * patched into the cache. After the JSON comment list and the total are updated, the item is saved
 * through FeedStorage. An ON_STG_FEED_COMMENT_ADD event then carries both the feed item and the
 * comment to listeners. Server errors are shown as a short toast.
 */
package com.tencent.gamehelper.netscene;

import android.widget.Toast;

import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.FeedManager;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.storage.FeedStorage;
import com.tencent.gamehelper.ui.moment.model.CommentData;
import com.tencent.gamehelper.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCommentScene extends BaseNetScene
{
    @Override
    protected String getUrl() {return "/moment/addcomment";}

    private Map<String, Object> params = new HashMap<>();

    @Override
    protected Map<String, Object> getParams() {return params;}

    public AddCommentScene(CommentData commentData, long gameId, long momentId)
    {
        // The CommentData object itself is kept under "comment" so onResponse can get it back and
        // stamp it with the id the server assigns.
        params.put("comment", commentData);
        params.put("roleId", commentData.roleId);
        // replyCommentId takes the id the comment data holds before the request; onResponse later
        // overwrites that same field with the new comment's id.
        params.put("replyCommentId", commentData.commentId);
        params.put("links", commentData.links);
        params.put("text", commentData.text);
        params.put("gameId", gameId);
        params.put("momentId", momentId);
    }

    @Override
    protected int onResponse(int errorCode, int errorType, String errorMsg, JSONObject response) {
        if (errorCode == 0 && errorType == 0) {
            // The cast to Long works because the constructor stored momentId as an autoboxed long.
            long momentId = (Long) params.get("momentId");
            FeedItem feedItem = FeedManager.getInstance().getItemById(momentId);
            CommentData commentData = (CommentData) params.get("comment");
            // If FeedManager does not hold the moment, nothing local is changed and no event is
            // posted.
            if (feedItem != null && commentData != null) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    JSONArray commentList = new JSONArray(feedItem.f_commentList);
                    // optLong yields 0 when data has no commentId.
                    commentData.commentId = data.optLong("commentId");
                    commentList.put(commentData.toJson());
                    feedItem.f_commentList = commentList.toString();

                    // The total is a string and is only bumped when JsonUtils reports it numeric,
                    // e.g. "4" becomes "5"; a non-numeric value is left as is.
                    if (JsonUtils.isNumber(feedItem.f_commentTotal)) {
                        feedItem.f_commentTotal = "" + (JsonUtils.parseLong(feedItem.f_commentTotal) + 1L);
                    }
                    FeedStorage.getInstance().addOrUpdate(feedItem, false);
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("feed", feedItem);
                    paramMap.put("comment", commentData);
                    EventCenter.getInstance().postEvent(EventId.ON_STG_FEED_COMMENT_ADD, paramMap);
                } catch (JSONException e) {
                    // A missing data object or an unparseable f_commentList throws before anything
                    // is saved or posted.
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(MainApplication.getAppContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        return 0;
    }
}
