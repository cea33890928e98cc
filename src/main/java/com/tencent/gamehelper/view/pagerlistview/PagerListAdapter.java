package com.tencent.gamehelper.view.pagerlistview;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.BaseAdapter;

import com.tencent.gamehelper.netscene.BaseNetScene;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Rows of a PageListView that come page by page from the server. The list asks for the scene of
 * page {@link #page} (1 first), hands the answer to saveResponse and parseItems, and stops paging
 * once isLastPage says so. items and dataList are one list under two names. Hooks the adapter
 * does not need stay empty.
 */
public abstract class PagerListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items = new ArrayList<T>();
    protected List<T> dataList = items;
    /** The page being loaded, then the last page loaded. */
    protected int page = 1;
    /** Told of clicks on row views; the fragment given to setFragment when it listens to clicks. */
    protected View.OnClickListener onItemClickListener;

    public PagerListAdapter(Context context) {
        this.context = context;
    }

    public void setFragment(Fragment fragment) {
        if (fragment instanceof View.OnClickListener) {
            onItemClickListener = (View.OnClickListener) fragment;
        }
    }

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

    /** The request for page {@link #page}. */
    public abstract BaseNetScene createNetScene();

    public abstract List<T> parseItems(JSONObject response);

    /** Rows kept from an earlier answer, shown before the first page arrives. */
    public void loadCacheData() {
    }

    /** Keeps the first page's answer; data is the scene's user data. */
    public void saveResponse(JSONObject response, Object data) {
    }

    public boolean isLastPage(JSONObject response) {
        return !hasMore(response);
    }

    public boolean hasMore(JSONObject response) {
        return false;
    }

    public void addLoadingItem() {
    }

    public void removeLoadingItem() {
    }

    public void onLoadStart() {
    }

    public void onLoadFinish() {
    }
}
