/*
 * Feeds a paged list of a live room's fans. createNetScene builds the request for the base class's
 * current page, while isLastPage and parseItems read the reply's data object. A loading row can be
 * appended to or removed from the end of items. loadCacheData and saveResponse are empty, so
 * nothing is read from or written to a cache.
 */
package com.tencent.gamehelper.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.LiveFanListScene;
import com.tencent.gamehelper.ui.chat.liveroom.livemodel.FanItem;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.view.pagerlistview.PagerListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The fans of a live room, page by page from the server (nothing is kept between visits).
 */
public class FanAdapter extends PagerListAdapter<FanItem> {
    /**
     * Passed, together with listType and the current page, to LiveFanListScene for each request.
     */
    private long groupId;
    private int listType;

    public FanAdapter(Context context, long groupId, int listType) {
        super(context);
        this.groupId = groupId;
        this.listType = listType;
    }

    @Override
    public BaseNetScene createNetScene() {
        return new LiveFanListScene(groupId, listType, page);
    }

    @Override
    public void loadCacheData() {
    }

    @Override
    public void addLoadingItem() {
        // Checks the last row first, so a loading footer already in place is not added again.
        if (items.isEmpty() || !items.get(items.size() - 1).isLoadingItem) {
            items.add(new FanItem());
            notifyDataSetChanged();
        }
    }

    @Override
    public void removeLoadingItem() {
        // Only a loading row at the end is removed; fan rows are never touched.
        if (!items.isEmpty() && items.get(items.size() - 1).isLoadingItem) {
            items.remove(items.size() - 1);
            notifyDataSetChanged();
        }
    }

    @Override
    public void saveResponse(JSONObject response, Object data) {
    }

    @Override
    public boolean isLastPage(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        // A reply without data counts as the last page. optInt gives 0 when pageCount is missing,
        // so any page of 0 or more then ends paging. With pageCount 3, page 3 is last and page 2
        // is not.
        return data == null || page >= data.optInt("pageCount");
    }

    @Override
    public List<FanItem> parseItems(JSONObject response) {
        List<FanItem> fans = new ArrayList<>();
        JSONObject data = response.optJSONObject("data");
        JSONArray list = data != null ? data.optJSONArray("list") : null;
        // A missing data or list gives an empty result, and entries that are not JSON objects are
        // skipped.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject fan = list.optJSONObject(i);
            if (fan != null) {
                fans.add(new FanItem(fan));
            }
        }
        return fans;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, loading footer (0) and fan row (1), so ListView only hands back a
        // recycled view of the same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isLoadingItem ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FanItem item = items.get(position);
        if (item.isLoadingItem) {
            // A recycled view here is already a loading footer because of its view type, so it is
            // returned as is.
            return convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.loading_foot, parent, false);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fan, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.fan_rank)).setText(String.valueOf(item.f_rank));
        // Loads the avatar through Universal Image Loader with the shared avatar options, so the
        // row is returned before the image arrives.
        ImageLoader.getInstance().displayImage(item.f_avatar, (ImageView) convertView.findViewById(R.id.fan_avatar), ImageOptions.avatarOptions);
        ((TextView) convertView.findViewById(R.id.fan_name)).setText(item.f_nickname);
        ((TextView) convertView.findViewById(R.id.fan_contribution)).setText(item.f_contribution);
        return convertView;
    }
}
