package com.tencent.gamehelper.ui.moment.feed;

import android.content.Context;
import android.widget.BaseAdapter;

import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.ui.moment.FeedPageState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter of a paged list that BasicPageListView drives: each page comes from createNetScene,
 * the first replaces the rows and later ones are added.
 */
public abstract class FeedListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items = new ArrayList<T>();
    /**
     * 0 while more pages can be loaded, 1 once the last page came, 2 when the last load failed.
     */
    public int loadState;

    public FeedListAdapter(Context context, FeedPageState pageState) {
        this.context = context;
    }

    /**
     * The request for the page after the rows shown.
     */
    public abstract BaseNetScene createNetScene();

    public abstract void showLoadingFooter();

    public abstract void hideLoadingFooter();

    /**
     * A page load has ended, whatever its result.
     */
    public abstract void onLoadEnd();

    public abstract List<T> parseItems(JSONObject response);

    public abstract boolean isLastPage(JSONObject response);

    /**
     * Drops the rows, so the next load starts from the top.
     */
    public void refresh() {
        items.clear();
        loadState = 0;
        notifyDataSetChanged();
    }
}
