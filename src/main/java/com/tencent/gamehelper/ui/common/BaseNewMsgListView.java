package com.tencent.gamehelper.ui.common;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.tencent.gamehelper.netscene.OnNetEndListener;

import org.json.JSONObject;

/**
 * The list of a "new messages" screen. Pulling down refreshes it and scrolling to its end loads
 * more, both through the screen's NewMsgLoader; the loader reports each page back through
 * onLoadEnd, which the screen's OnNetEndListener then sees.
 */
public class BaseNewMsgListView extends ListView implements AbsListView.OnScrollListener {

    private Activity activity;
    private SwipeRefreshLayout refreshLayout;
    private NewMsgLoader loader;
    private OnNetEndListener netListener;
    private boolean loading;

    public BaseNewMsgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setRefreshLayout(SwipeRefreshLayout refreshLayout, NewMsgLoader loader) {
        this.refreshLayout = refreshLayout;
        this.loader = loader;
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    public void setOnNetEndListener(OnNetEndListener netListener) {
        this.netListener = netListener;
    }

    /** Shows the adapter's rows and loads the first page. */
    public void bindAdapter(NewMsgListAdapter adapter) {
        setAdapter(adapter);
        setOnScrollListener(this);
        refresh();
    }

    private void refresh() {
        loading = true;
        refreshLayout.setRefreshing(true);
        loader.onRefresh();
    }

    /** The loader's answer for the page it was asked for; ignored once the screen is gone. */
    public void onLoadEnd(int type, int errCode, String errMsg, JSONObject responseJson) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        loading = false;
        refreshLayout.setRefreshing(false);
        if (netListener != null) {
            netListener.onNetEnd(type, errCode, errMsg, responseJson, null);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!loading && getCount() > 0 && getLastVisiblePosition() >= getCount() - 1) {
            loading = true;
            loader.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
