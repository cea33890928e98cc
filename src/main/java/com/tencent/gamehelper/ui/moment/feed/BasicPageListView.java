/*
 * Drives paging for a FeedListAdapter. setFeedAdapter attaches the adapter and starts the first
 * load, onScroll starts the next load once the last row is visible, and reload starts again from
 * the first page. Each load sends the adapter's net scene through NetSceneQueue. The answer fills
 * adapter.items, sets adapter.loadState, refreshes the list and tells the optional listeners. The
 * loading flag lets only one load run at a time.
 */
package com.tencent.gamehelper.ui.moment.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.moment.listener.FeedListHost;
import com.tencent.gamehelper.ui.moment.listener.MomentCallback;
import com.tencent.gamehelper.view.pagerlistview.PageLoadListener;

import java.util.List;

import org.json.JSONObject;

/**
 * List paged through a FeedListAdapter: setting the adapter loads the first page, scrolling to
 * the end loads the next one until the adapter calls a page the last, reload starts from the top.
 */
public class BasicPageListView extends ListView implements FeedListHost, AbsListView.OnScrollListener {
    private MomentCallback momentCallback;
    private FeedListAdapter adapter;
    private OnNetEndListener netEndListener;
    /**
     * True from sending a request until its answer arrives. Both load and onScroll check it, so
     * loads never overlap.
     */
    private boolean loading;

    public BasicPageListView(Context context) {
        super(context);
    }

    public BasicPageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicPageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMomentCallback(MomentCallback momentCallback) {
        this.momentCallback = momentCallback;
    }

    /**
     * Told after each page load, with the answer.
     */
    public void setOnNetEndListener(OnNetEndListener netEndListener) {
        this.netEndListener = netEndListener;
    }

    public void setFeedAdapter(FeedListAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
        setOnScrollListener(this);
        // The first page is requested as soon as the adapter is set, and no loading footer is
        // shown for it.
        load(true, null);
    }

    /**
     * Loads the first page again; listener is told when it has come.
     */
    public void reload(PageLoadListener listener) {
        load(true, listener);
    }

    private void load(final boolean first, final PageLoadListener listener) {
        // A call made while a load runs, or before an adapter is set, is dropped. Its listener is
        // still told the load finished, so the caller is not left waiting.
        if (adapter == null || loading) {
            if (listener != null) {
                listener.onLoadComplete();
                listener.onLoadFinished();
            }
            return;
        }
        loading = true;
        if (!first) {
            adapter.showLoadingFooter();
        }
        // The adapter builds the request from its own state, so it decides which page is
        // requested.
        BaseNetScene scene = adapter.createNetScene();
        scene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String msg, JSONObject resp, Object tag) {
                loading = false;
                adapter.hideLoadingFooter();
                if (errType == 0 && errCode == 0) {
                    List page = adapter.parseItems(resp);
                    // A first page replaces the rows; later pages are appended after them.
                    if (first) {
                        adapter.items.clear();
                    }
                    adapter.items.addAll(page);
                    // loadState 0 lets onScroll keep loading, and 1 stops it. A failure sets 2,
                    // which also stops automatic loading until something sets it back to 0, for
                    // example a successful first-page reload or FeedListAdapter.refresh.
                    adapter.loadState = adapter.isLastPage(resp) ? 1 : 0;
                } else {
                    adapter.loadState = 2;
                }
                adapter.notifyDataSetChanged();
                adapter.onLoadEnd();
                if (netEndListener != null) {
                    netEndListener.onNetEnd(errType, errCode, msg, resp, tag);
                }
                if (listener != null) {
                    listener.onLoadComplete();
                    listener.onLoadFinished();
                }
            }
        });
        NetSceneQueue.getInstance().send(scene);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last row is on screen. For example, 10 rows with rows 5 to 9 visible
        // gives 5 + 5 >= 10. totalItemCount > 0 keeps an empty list from loading.
        if (adapter != null && adapter.loadState == 0 && !loading && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            load(false, null);
        }
    }
}
