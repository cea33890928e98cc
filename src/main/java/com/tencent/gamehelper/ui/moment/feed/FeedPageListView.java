package com.tencent.gamehelper.ui.moment.feed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.moment.listener.FeedListHost;
import com.tencent.gamehelper.ui.moment.listener.MomentCallback;
import com.tencent.gamehelper.ui.moment.listener.RefreshListener;
import com.tencent.gamehelper.view.pagerlistview.EmptyStateListener;

import java.util.List;

import org.json.JSONObject;

/**
 * List of moments or comments paged through a FeedListAdapter2: refresh(0) shows the cached rows
 * and asks the server for the first page, scrolling to the end asks for the next one while the
 * last page came back full, and pulling the refresh layout reloads from the top.
 */
public class FeedPageListView extends ListView implements FeedListHost, AbsListView.OnScrollListener {
    private Activity activity;
    private MomentCallback momentCallback;
    private FeedListAdapter2 adapter;
    private SwipeRefreshLayout refreshLayout;
    private EmptyStateListener emptyStateListener;
    private RefreshListener refreshListener;
    private boolean loading;
    private boolean hasMore;

    public FeedPageListView(Context context) {
        super(context);
    }

    public FeedPageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedPageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setMomentCallback(MomentCallback momentCallback) {
        this.momentCallback = momentCallback;
    }

    public void setEmptyStateListener(EmptyStateListener emptyStateListener) {
        this.emptyStateListener = emptyStateListener;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * The adapter first reads back the list state it saved when the list was last released, then
     * its first page is loaded.
     */
    public void setFeedAdapter(FeedListAdapter2 adapter) {
        this.adapter = adapter;
        adapter.onReleased();
        setAdapter(adapter);
        setOnScrollListener(this);
        refresh(0);
    }

    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
                refresh(0);
            }
        });
    }

    /**
     * page 0 loads the first page: from the top, or, while no row is shown, after the cursor the
     * adapter read back (its cached rows above the cursor are shown first). Any other page is
     * the one after the rows shown.
     */
    public void refresh(int page) {
        if (adapter == null || loading) {
            return;
        }
        final boolean first = page == 0;
        if (first) {
            if (adapter.getCount() > 0) {
                adapter.lastFeedId = 0;
            }
            adapter.loadLocalFeeds();
            adapter.refreshComments();
            adapter.notifyDataSetChanged();
        } else {
            adapter.lastFeedId = adapter.getLastFeedId();
            adapter.addLoadingItem();
        }
        loading = true;
        BaseNetScene scene = adapter.createNetScene();
        scene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String msg, JSONObject resp, Object tag) {
                onPageLoaded(first, errType == 0 && errCode == 0 ? resp : null);
            }
        });
        NetSceneQueue.getInstance().send(scene);
    }

    private void onPageLoaded(boolean first, JSONObject resp) {
        loading = false;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        adapter.removeLoadingItem();
        if (resp != null) {
            JSONObject data = resp.optJSONObject("data");
            List page = adapter.parseFeedList(data == null ? new JSONObject() : data);
            if (adapter.lastFeedId == 0) {
                adapter.setComments(page);
            } else {
                adapter.items.addAll(page);
                adapter.notifyDataSetChanged();
            }
            hasMore = page.size() > 0 && page.size() >= adapter.pageSize;
            if (first && adapter.firstVisiblePosition > 0) {
                setSelectionFromTop(adapter.firstVisiblePosition, adapter.firstVisibleDistance);
                adapter.firstVisiblePosition = 0;
                adapter.firstVisibleDistance = 0;
            }
        } else {
            hasMore = false;
        }
        if (emptyStateListener != null) {
            emptyStateListener.onEmptyChanged(adapter.getCount() == 0);
        }
    }

    /**
     * The adapter saves its list state while the rows are still attached.
     */
    public void release() {
        if (adapter != null && getChildCount() > 0) {
            adapter.onListViewAttached(this);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (hasMore && !loading && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            refresh(1);
        }
    }
}
