/*
 * Likes or unlikes a moment at /moment/like and mirrors the change in the cached feed item. A type
 * of 0 removes every like whose userId equals the caller's. Any other type appends a like entry
 * built from roleId, userId and the nickname field, which is kept outside params. Then f_isLike is
 * set to type, the like total moves by one in that direction, the item is saved and
 * ON_STG_FEED_LIKE_MOD is posted.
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

public class LikeMomentScene extends BaseNetScene
{
    @Override
    protected String getUrl() {return "/moment/like";}

    private Map<String, Object> params = new HashMap<>();

    @Override
    protected Map<String, Object> getParams() {return params;}

    private String nickname;

    public LikeMomentScene(int gameid, long userid, String nickname, long roleid, long momentid, int type) {
        params.put("gameId", gameid);
        params.put("userId", userid);
        params.put("roleId", roleid);
        params.put("momentId", momentid);
        params.put("type", type);
        this.nickname = nickname;
    }

    @Override
    protected int onResponse(int errorCode, int errorType, String errorMsg, JSONObject response) {
        if (errorCode == 0 && errorType == 0) {
            long roleId = (long) params.get("roleId");
            // userId is read through its string form and parsed, while roleId and momentId are
            // unboxed directly.
            long userId = JsonUtils.parseLong(String.valueOf(params.get("userId")));
            long momentId = (long) params.get("momentId");
            FeedItem feedItem = FeedManager.getInstance().getItemById(momentId);
            JSONArray newList;
            if (feedItem != null) {
                try {
                    JSONArray likeList = new JSONArray(feedItem.f_likeList);
                    int type = (int) params.get("type");
                    // Type 0 rebuilds the list without the caller's entries, so every entry from
                    // that user goes; an entry lacking userId reads as 0 and is kept unless userId
                    // is 0.
                    if (type == 0) {
                        JSONObject like;
                        long likeUserId;
                        newList = new JSONArray();
                        for (int i = 0; i < likeList.length(); ++i) {
                            like = likeList.getJSONObject(i);
                            likeUserId = like.optLong("userId");
                            if (likeUserId != userId) {
                                newList.put(like);
                            }
                        }
                    } else {
                        // The new entry is appended without looking for an existing entry from the
                        // same user.
                        JSONObject like = new JSONObject();
                        like.put("roleId", roleId);
                        like.put("userId", userId);
                        like.put("name", nickname);
                        likeList.put(like);
                        newList = likeList;
                    }

                    feedItem.f_isLike = type;
                    feedItem.f_likeList = newList.toString();
                    // For example, a total of "7" becomes "6" for type 0 and "8" otherwise; "0"
                    // with type 0 stays "0".
                    if (JsonUtils.isNumber(feedItem.f_likeTotal))
                        feedItem.f_likeTotal = "" + Math.max(JsonUtils.parseLong(feedItem.f_likeTotal) + (type == 0 ? -1 : 1), 0L);
                    FeedStorage.getInstance().addOrUpdate(feedItem, false);
                    EventCenter.getInstance().postEvent(EventId.ON_STG_FEED_LIKE_MOD, feedItem);
                } catch (JSONException e) {
                    // An unparseable like list aborts before f_isLike, the save and the event.
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(MainApplication.getAppContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
        return 0;
    }
}
