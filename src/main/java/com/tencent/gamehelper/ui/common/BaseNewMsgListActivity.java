/*
 * Sets up a screen that lists new messages inside a swipe-to-refresh container. Subclasses supply
 * the adapter and the loader, and onCreate hands both, together with the refresh layout, to the
 * list view. After each network reply, either the list or the empty view is shown depending on
 * whether the adapter holds items. This happens only while the adapter's page index is below 2, so
 * later load-more replies never switch the views.
 */
package com.tencent.gamehelper.ui.common;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.skin.SkinManager;

import org.json.JSONObject;

/**
 * 更新消息列表基类
 */
public abstract class BaseNewMsgListActivity extends BaseActivity {
    protected NewMsgListAdapter adapter;
    protected BaseNewMsgListView listView;
    protected View emptyView;
    protected NewMsgLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_new_msg_list);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.msg_swipe_container);
        SkinManager.getInstance().applyRefreshColor(swipeRefreshLayout);
        setTitle(getString(R.string.feed_new_msg));
        emptyView = findViewById(R.id.msg_empty_view);
        listView = (BaseNewMsgListView) findViewById(R.id.msg_listview);
        listView.setActivity(this);
        // createAdapter and createLoader are called inside onCreate, before the list view receives
        // them, so subclass implementations run before the activity's views are fully wired.
        adapter = createAdapter();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.msg_swipe_container);
        loader = createLoader();
        listView.setRefreshLayout(swipeRefreshLayout, loader);
        listView.setOnNetEndListener(netListener);
        listView.bindAdapter(adapter);
    }

    /**
     * 创建Adapter
     */
    protected abstract NewMsgListAdapter createAdapter();

    /**
     * 创建Loader
     */
    protected abstract NewMsgLoader createLoader();

    private OnNetEndListener netListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(int type, int errCode, String errMsg, JSONObject data, Object contexts) {
            // Only replies while adapter.pageIndex is below 2 toggle visibility; e.g. with
            // pageIndex 3 an empty reply leaves the list visible.
            if (adapter.pageIndex < 2) {
                if (adapter.getCount() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    };
}
