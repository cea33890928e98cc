/*
 * Pages rows into a PagerListAdapter through requests built by the adapter and sent on
 * NetSceneQueue. load sets adapter.page first (1 for a refresh, else the next page), asks for the
 * scene, and marks the list busy until its callback runs. The callback merges or replaces the
 * rows, records whether this was the last page, rolls page back on failure, and then tells the net
 * listener and the caller's PageLoadListener. onScroll starts the next page whenever the last row
 * is visible and nothing is loading.
 */
package com.tencent.gamehelper.view.pagerlistview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;

import java.util.List;

import org.json.JSONObject;

/**
 * A list that pages through a PagerListAdapter: giving it the adapter shows the adapter's cached
 * rows and loads page 1, scrolling to the end loads the next page until the adapter calls a page
 * the last, and refresh loads page 1 again. The net listener is told of every page's answer.
 */
public class PageListView extends ListView implements AbsListView.OnScrollListener {
    private PagerListAdapter pageAdapter;
    private OnNetEndListener netEndListener;
    private boolean loading;
    private boolean lastPage;

    public PageListView(Context context) {
        super(context);
    }

    public PageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(Activity activity) {
        // Next pages load on scroll only once this listener is set; the activity argument is not
        // read here.
        setOnScrollListener(this);
    }

    public void setActivity(Activity activity) {
        init(activity);
    }

    public void setNetEndListener(OnNetEndListener listener) {
        netEndListener = listener;
    }

    public void setOnNetEndListener(OnNetEndListener listener) {
        setNetEndListener(listener);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Only a PagerListAdapter gets paging: its cached rows show first, then page 1 is
        // requested.
        if (adapter instanceof PagerListAdapter) {
            pageAdapter = (PagerListAdapter) adapter;
            pageAdapter.loadCacheData();
            load(true, null);
        }
    }

    public void setPageAdapter(PagerListAdapter adapter) {
        setAdapter(adapter);
    }

    /** Loads page 1 again; listener is told when it has come. */
    public void refresh(PageLoadListener listener) {
        load(true, listener);
    }

    private void load(final boolean first, final PageLoadListener listener) {
        // With no adapter, or with a load already running, nothing is sent, but the listener is
        // still told the load ended, so a caller is never left waiting.
        if (pageAdapter == null || loading) {
            finished(listener);
            return;
        }
        final PagerListAdapter adapter = pageAdapter;
        final int previousPage = adapter.page;
        // page is set before createNetScene because the adapter builds the request from it. After
        // page 2 has loaded, a scroll sets 3 and a refresh sets 1.
        adapter.page = first ? 1 : previousPage + 1;
        BaseNetScene scene = adapter.createNetScene();
        if (scene == null) {
            // Without a scene the previous page number is restored and nothing is sent.
            adapter.page = previousPage;
            finished(listener);
            return;
        }
        // This flag blocks both scroll loads and refreshes until the callback clears it.
        loading = true;
        adapter.onLoadStart();
        // The loading row is added only for next pages; a refresh shows none.
        if (!first) {
            adapter.addLoadingItem();
        }
        final OnNetEndListener callback = new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String msg, JSONObject resp, Object data) {
                loading = false;
                adapter.removeLoadingItem();
                // A page counts only when errType and errCode are both 0 and a response came back.
                if (errType == 0 && errCode == 0 && resp != null) {
                    if (first) {
                        adapter.saveResponse(resp, data);
                    }
                    List page = adapter.parseItems(resp);
                    if (first) {
                        // Old rows are cleared only once page 1 has arrived, so cached or earlier
                        // rows stay on screen while it loads.
                        adapter.items.clear();
                    }
                    adapter.items.addAll(page);
                    // Only the latest page decides lastPage, so a refresh that finds more pages
                    // lets scrolling load again.
                    lastPage = adapter.isLastPage(resp);
                    adapter.notifyDataSetChanged();
                } else {
                    // On failure page goes back to its old value, so the next scroll asks for the
                    // same page again. The rows and lastPage stay as they were.
                    adapter.page = previousPage;
                }
                adapter.onLoadFinish();
                // The net listener hears every answer, failed ones included, after the adapter has
                // been updated.
                if (netEndListener != null) {
                    netEndListener.onNetEnd(errType, errCode, msg, resp, data);
                }
                finished(listener);
            }
        };
        scene.setCallback(callback);
        NetSceneQueue.getInstance().send(scene);
    }

    /**
     * Both callbacks are called because screens override either one.
     */
    private void finished(PageLoadListener listener) {
        if (listener != null) {
            listener.onLoadFinished();
            listener.onLoadComplete();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last row is visible and paging is still open. An empty list never asks
        // for a next page.
        if (pageAdapter != null && !loading && !lastPage && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            load(false, null);
        }
    }
}
