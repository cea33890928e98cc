/*
 * Feeds a list with rows built from params.infoList: getCount, getItem and getItemViewType decide
 * how many rows there are, which bean heads each row and which of six recycled view kinds it uses,
 * and getView fills a new or recycled InfoItemView with that bean. The params object is shared
 * with every row view as its controller, and the adapter installs itself there as favourite
 * handler when none is set.
 */
package com.tencent.gamehelper.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.netscene.DelCollectInfoScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.storage.InfoCacheStorage;
import com.tencent.gamehelper.ui.information.InformationAdapterParams;
import com.tencent.gamehelper.ui.information.InformationItem;
import com.tencent.gamehelper.ui.information.view.InfoItemView;

import org.json.JSONObject;

/**
 * Rows of an information channel, one InfoItemView kind per item type (InformationBean.f_type).
 * A video channel shows two items a row. Each row is tagged with its item, position, comment
 * target and count, which the row's click reads.
 */
public class InformationAdapter extends BaseAdapter implements InformationAdapterParams.FavoriteHandler {

    private Context context;
    private InformationAdapterParams params;

    public InformationAdapter(Context context, InformationAdapterParams params) {
        this.context = context;
        this.params = params;
        // A handler the caller already supplied is kept; only a missing one is replaced by this
        // adapter.
        if (params.favoriteHandler == null) {
            params.favoriteHandler = this;
        }
    }

    private boolean isVideo() {
        return params.channel != null && Channel.isVideo(params.channel.type);
    }

    @Override
    public int getCount() {
        int size = params.infoList.size();
        // Video rows hold two items, rounded up: 5 items give (5 + 1) / 2 = 3 rows, the last
        // holding item 4 alone.
        return isVideo() ? (size + 1) / 2 : size;
    }

    @Override
    public Object getItem(int position) {
        // In a video channel the bean of a row is the first of its pair: row 2 maps to item 4.
        return params.infoList.get(isVideo() ? position * 2 : position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        int type = ((InformationBean) getItem(position)).f_type;
        // Types 0 to 4 keep their own view kind and every other value shares kind 5, so the result
        // stays below getViewTypeCount: f_type 7 gives 5, f_type -1 gives 5.
        return type >= 0 && type < 5 ? type : 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InformationBean bean = (InformationBean) getItem(position);
        InformationItem item = new InformationItem();
        item.position = position;
        item.type = bean.f_type;
        item.bean = bean;

        // The list only hands back a view of the same view type, so the cast holds; the controller
        // is set once, when the view is made.
        InfoItemView itemView = (InfoItemView) convertView;
        if (itemView == null) {
            itemView = InformationItem.createItemView(context, item);
            itemView.setController(params);
        }
        // Tags are written on every bind because a recycled view still carries the previous row's
        // values.
        itemView.setTag(bean);
        itemView.setTag(R.id.position, position);
        itemView.setTag(R.id.informmation_detail_target_id, bean.f_targetId);
        itemView.setTag(R.id.information_detail_comment_amount, bean.f_commentNum);
        itemView.setItem(item);
        return itemView;
    }

    /**
     * Asks the server to drop the item from the collection; on success it leaves the list and
     * the cache.
     */
    @Override
    public void removeFavorite(final InformationBean bean) {
        DelCollectInfoScene scene = new DelCollectInfoScene(bean.f_infoId);
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int type, int errCode, String errMsg, JSONObject responseJson, Object data) {
                // Only a reply with type 0 and error code 0 removes the item; any other reply
                // leaves list and cache as they were.
                if (type == 0 && errCode == 0) {
                    params.infoList.remove(bean);
                    InfoCacheStorage.getInstance().deleteCollection(bean.f_gameId, bean.f_channelId, bean.f_infoId, bean.f_belongToColumnId);
                    notifyDataSetChanged();
                }
            }
        });
        NetSceneQueue.getInstance().send(scene);
    }
}
