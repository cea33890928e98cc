/*
 * Supplies the paged list of moment notifications. createNetScene builds each request from the
 * filter mode, a time cursor taken from the last real item, and lastReadTime. parseItems joins
 * every entry in "list" to its moment in "momentList" by momentId and copies that moment's
 * thumbnail and text onto the message. A placeholder FeedMsg with f_feedId -1 at the end of the
 * list acts as the loading footer: showLoadingFooter and hideLoadingFooter add and remove it, and
 * getItemViewType and getView render it as the loading row. While setResetCursor(true) is in
 * force, requests start from time 0 and lastReadTime is cleared, so the next parsed response sets
 * it again.
 */
package com.tencent.gamehelper.ui.moment.message;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.model.FeedMsg;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.UnreadMsgListScene;
import com.tencent.gamehelper.ui.moment.FeedPageState;
import com.tencent.gamehelper.ui.moment.SingleMomentActivity;
import com.tencent.gamehelper.ui.moment.feed.FeedListAdapter;
import com.tencent.gamehelper.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListAdapter extends FeedListAdapter<FeedMsg> {

    FeedPageState pageState;

    /**
     * While true, createNetScene ignores the loaded items and asks for the first page; the
     * activity keeps it set only for the length of a swipe-refresh reload.
     */
    private boolean resetCursor;
    /**
     * A value of 0 means not yet known; only the first response after a reset stores it, and later
     * pages send that same value back.
     */
    private long lastReadTime;

    private int filterMode;

    public MessageListAdapter(Context context, FeedPageState presenter) {
        super(context, presenter);
        pageState = presenter;
        filterMode = 0;
        lastReadTime = 0;
    }

    @Override
    public BaseNetScene createNetScene() {
        // The cursor stays 0 when resetting or when the list is empty, which requests from the
        // start.
        long createTime = 0;
        if(!resetCursor){
            int size = items.size();
            if(size > 0){
                FeedMsg feedMsg = items.get(size-1);
                // The footer is skipped. Example: items [A t=100, B t=90, footer] give a size of
                // 3; the last item is the footer, so the cursor becomes items[1].f_time = 90. A
                // list holding only the footer keeps the cursor at 0.
                if(feedMsg.f_feedId != -1){
                    createTime = feedMsg.f_time;
                } else if(size > 1){
                    createTime = items.get(size - 2).f_time;
                }
            }
        } else {
            lastReadTime = 0;
        }
        return new UnreadMsgListScene(filterMode, createTime, lastReadTime);
    }

    @Override
    public void showLoadingFooter() {
        // The footer is added only when the list is empty or does not already end with one, so
        // repeated calls never stack placeholders.
        if ((items.size() <= 0)
                || (items.get(items.size() - 1).f_feedId != -1)) {
            FeedMsg pm = new FeedMsg();
            pm.f_feedId = -1;
            items.add(pm);
            notifyDataSetChanged();
        }
    }

    @Override
    public void hideLoadingFooter() {
        if (items.size() != 0) {
            FeedMsg pm = items.get(items.size() - 1);
            // Only a trailing placeholder is removed; a list that ends with a real message is left
            // unchanged.
            if (pm.f_feedId == -1) {
                items.remove(pm);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoadEnd() {
    }

    @Override
    public List<FeedMsg> parseItems(JSONObject responseJson) {
        List<FeedMsg> list = new ArrayList<FeedMsg>();
        if (responseJson == null) {
            return list;
        }
        JSONObject jsonObject = responseJson.optJSONObject("data");
        if (jsonObject == null) {
            return list;
        }
        // The first lastReadTime received is kept for all later pages until a reset sets it back
        // to 0.
        if (lastReadTime == 0) {
            lastReadTime = JsonUtils.getLong(jsonObject, "lastReadTime");
        }
        // Maps moment id to moment; if an id appears twice, the later entry replaces the earlier
        // one.
        Map<Long, FeedItem> feedMaps = new HashMap<Long, FeedItem>();
        JSONArray feedJSONArray = jsonObject.optJSONArray("momentList");
        if (feedJSONArray != null && feedJSONArray.length() > 0) {
            for (int i = 0; i < feedJSONArray.length(); ++i) {
                FeedItem item = FeedItem.initFromJson(feedJSONArray.optJSONObject(i));
                feedMaps.put(item.f_feedId, item);
            }
        }
        JSONArray noticeJSONArray = jsonObject.optJSONArray("list");
        if (noticeJSONArray != null && noticeJSONArray.length() > 0) {
            for (int i = 0; i < noticeJSONArray.length(); ++i) {
                JSONObject obj = noticeJSONArray.optJSONObject(i);
                Long feedId = JsonUtils.getLong(obj, "momentId");
                FeedItem feedItem = feedMaps.get(feedId);
                // Notices whose moment is missing from momentList are dropped rather than shown
                // without a summary.
                if (feedItem == null) {
                    continue;
                }
                String feedThumb = "";
                // f_content is parsed as a JSON array and the thumbnail is taken from its first
                // element's "thumb"; if parsing throws, the thumbnail stays empty and the notice
                // is still added.
                try {
                    JSONArray contentArrays = new JSONArray(feedItem.f_content);
                    if (contentArrays.length() > 0) {
                        JSONObject contentObj = contentArrays.optJSONObject(0);
                        feedThumb = contentObj.optString("thumb");
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                FeedMsg msg = FeedMsg.parseJson(obj);
                msg.f_thumbnail = feedThumb;
                msg.f_momentText = feedItem.f_text;
                list.add(msg);
            }
        }
        return list;
    }

    @Override
    public boolean isLastPage(JSONObject responseJson) {
        // This returns true only when data.hasMore reads as 0, and optInt also gives 0 when the
        // key is absent. If the response or its "data" object is missing, the exception is caught
        // and this returns false.
        boolean ret = false;
        try {
            JSONObject data = responseJson.getJSONObject("data");
            if (data.optInt("hasMore") == 0) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Each row carries its current FeedMsg as its tag, and a click opens that message's moment by
     * game id and feed id; the loading row has no tag and no listener.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if(object != null && object instanceof FeedMsg) {
                FeedMsg log = (FeedMsg) v.getTag();
                Intent intent = new Intent(context, SingleMomentActivity.class);
                intent.putExtra("friendGameId", log.f_gameId);
                intent.putExtra("feedId", log.f_feedId);

                context.startActivity(intent);
            }
        }
    };

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getViewTypeCount() {
        // Type 0 is the loading footer and type 1 is a message row, so a recycled view is only
        // ever handed back for the same kind of row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        FeedMsg feedMsg = items.get(position);
        return feedMsg.f_feedId == -1 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        MessageItemView messageItemView ;
        FeedMsg msg = items.get(position);
        View result = convertView;
        // New views are inflated only when none is recycled. Footer views stay tag-less and
        // unclickable, and message rows get the presenter and the shared click listener once.
        if(convertView == null) {
            if(msg.f_feedId == -1) {
                result = LayoutInflater.from(context).inflate(R.layout.loading, null);
                result.setTag(null);
                result.setOnClickListener(null);
            } else {
                result = LayoutInflater.from(context).inflate(R.layout.message_item_view, null);
                messageItemView = (MessageItemView) result;
                messageItemView.bindPresenter(pageState);
                messageItemView.bindMsg(msg);
                result.setTag(msg);
                result.setOnClickListener(itemClickListener);
            }
        }
        // Message rows, recycled ones included, are rebound to the current message and re-tagged
        // here so that a click opens the right moment.
        if( type > 0) {
            messageItemView = (MessageItemView) result;
            messageItemView.bindMsg(msg);
            result.setTag(msg);
        }

        return result;
    }

    public void setFilterMode(int mode) {
        filterMode = mode;
        // refresh comes from FeedListAdapter and runs with the new mode already stored, so the
        // next request carries it.
        refresh();
    }

    public void setResetCursor(boolean isReset) {
        resetCursor = isReset;
    }
}
