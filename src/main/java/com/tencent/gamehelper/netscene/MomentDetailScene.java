/*
 * Loads one moment's details from /moment/detail and stores them as a FeedItem. The short
 * constructor delegates with both added and alwaysShowError set to false. On success the item is
 * built from the data object, its display data is recomputed with the MomentConfig limits, and it
 * is saved. It is then announced as ON_STG_FEED_ITEM_ADD when added is true, or
 * ON_STG_FEED_ITEM_MOD otherwise. Errors show a toast, except one code pair that stays silent
 * unless alwaysShowError is set.
 */
package com.tencent.gamehelper.netscene;

import android.widget.Toast;

import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.storage.FeedStorage;
import com.tencent.gamehelper.ui.moment.model.MomentConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MomentDetailScene extends BaseNetScene
{
    @Override
    protected String getUrl() {return "/moment/detail";}

    private Map<String, Object> params = new HashMap<>();

    @Override
    protected Map<String, Object> getParams()
    {
        return params;
    }

    private boolean added;
    private boolean alwaysShowError;

    public MomentDetailScene(int gameId, long userId, long roleId, long momentId)
    {
        this(gameId, userId, roleId, momentId, false, false);
    }

    public MomentDetailScene(int gameId, long userId, long roleId, long momentId, boolean added, boolean alwaysShowError)
    {
        params.put("gameId", gameId);
        params.put("userId", userId);
        params.put("roleId", roleId);
        params.put("momentId", momentId);
        this.added = added;
        this.alwaysShowError = alwaysShowError;
    }

    @Override
    protected int onResponse(int errorCode, int errorType, String errorMsg, JSONObject response)
    {
        if (errorCode != 0 || errorType != 0) {
            // errorCode 1 with errorType -31007 returns silently when alwaysShowError is false.
            // Every other error, and this one when the flag is true, reaches the toast.
            if (!alwaysShowError && errorCode == 1 && errorType == -31007)
                return 0;
            Toast.makeText(MainApplication.getAppContext(), errorMsg, Toast.LENGTH_SHORT).show();
            return 0;
        }
        
        try {
            // 载入详情
            FeedItem feedItem = FeedItem.initFromJson(response.getJSONObject("data"));
            // 重新计算一下
            feedItem.refreshDisplayData(MomentConfig.getDisLikeNum(), MomentConfig.getDisCommentNum());
            // 存储
            FeedStorage.getInstance().addOrUpdate(feedItem, false);
            
            // 触发消息
            if (added) {
                EventCenter.getInstance().postEvent(EventId.ON_STG_FEED_ITEM_ADD, feedItem);
            } else {
                EventCenter.getInstance().postEvent(EventId.ON_STG_FEED_ITEM_MOD, feedItem);
            }
        }
        catch (JSONException e) {
            // A missing data object ends processing before anything is saved or posted.
            e.printStackTrace();
        }

        return 0;
    }
}
