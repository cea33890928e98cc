/*
 * Shows the moment-notification screen. onCreate wires up the list view, a FeedPageState with
 * pageType 4, the adapter, a network-end listener and swipe-to-refresh. The filter button toggles
 * the mode between 0 and 2, passes it to the adapter and reloads, and the progress dialog is
 * hidden when the load completes. A swipe refresh sets the adapter's reset cursor for that reload
 * only, then clears it and posts ON_STG_MOMENT_NEW_MSG_REFRESH. After each network response,
 * netListener shows either the list or the empty view depending on the adapter's item count.
 */
package com.tencent.gamehelper.ui.moment.message;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.moment.FeedPageState;
import com.tencent.gamehelper.ui.moment.listener.MomentCallback;
import com.tencent.gamehelper.ui.moment.feed.BasicPageListView;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.view.pagerlistview.PageLoadListener;

import org.json.JSONObject;

/**
 * 瞬间提醒
 */
public class MessageMomentActivity extends BaseActivity implements View.OnClickListener, MomentCallback {

    private BasicPageListView listView;
    private View emptyView;
    private MessageListAdapter adapter;
    private TextView filterButton;
    private FeedPageState presenter;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Mirrors the adapter's filter mode so the button label and the mode switch together; 0 is the
     * starting value.
     */
    private int filterMode;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All view and adapter setup runs on every creation, including recreation from saved state.
        {
            setContentView(R.layout.activity_moment_message);
            SwipeRefreshLayout s = (SwipeRefreshLayout) findViewById(R.id.moment_swipe_container);
            SkinManager.getInstance().applyRefreshColor(s);
            setTitle(getString(R.string.feed_new_msg));
            emptyView = findViewById(R.id.message_empty_view);
            TextView emptyTipsTv = (TextView) emptyView.findViewById(R.id.tgt_tv_no_content_tips);
            emptyTipsTv.setText(getString(R.string.moment_no_remind_tips));

            filterButton = (TextView) findViewById(R.id.message_filter);
            // The initial label matches filterMode 0, which is the state the toggle moves away
            // from on its first click.
            filterButton.setText("只看评论");
            filterButton.setOnClickListener(this);
            listView = (BasicPageListView) findViewById(R.id.message_listview);
            listView.setMomentCallback(this);
            // The page state needs the list view, and the adapter takes the page state, so they
            // are created in this order before the adapter is attached.
            presenter = new FeedPageState(this, listView);
            presenter.pageType = 4;
            adapter = new MessageListAdapter(this, presenter);
            listView.setFeedAdapter(adapter);
            listView.setOnNetEndListener(netListener);
            swipeLayout = (SwipeRefreshLayout) findViewById(R.id.moment_swipe_container);
            swipeLayout.setOnRefreshListener(refreshListener);
            filterMode = 0;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_filter:
                toggleFilter();
                break;
            default:
                break;
        }
    }

    private void toggleFilter() {
        // The dialog stays up until hideProgressListener runs at the end of the reload below.
        showProgress("过滤中，请稍候...");
        // The mode goes 0 to 2 and back again; any other value leaves both the label and the mode
        // unchanged.
        if (filterMode == 0) {
            filterButton.setText("查看全部");
            filterMode = 2;
        } else if(filterMode == 2) {
            filterButton.setText("只看评论");
            filterMode = 0;
        }
        adapter.setFilterMode(filterMode);
        listView.reload(hideProgressListener);
    }

    private PageLoadListener hideProgressListener = new PageLoadListener() {

        @Override
        public void onLoadComplete() {
            hideProgress();
        }
    };

    private OnNetEndListener netListener = new OnNetEndListener() {

        @Override
        public void onNetEnd(int flag, int errCode, String errMsg, JSONObject responseJson, Object reserved) {
            // When adapter.loadState is 2 or higher, the response leaves the visibility of the
            // list and the empty view as it is.
            if (adapter.loadState >= 2) {
                return;
            }
            // getCount is the raw item count, so a trailing loading placeholder also counts as
            // content here.
            if (adapter.getCount() > 0) {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // The reset must be set before reload so createNetScene requests from the start. It is
            // cleared on completion so that later page loads continue from the last loaded item.
            adapter.setResetCursor(true);
            swipeLayout.setRefreshing(true);
            listView.reload(new PageLoadListener() {

                @Override
                public void onLoadComplete() {
                    swipeLayout.setRefreshing(false);
                    adapter.setResetCursor(false);
                    // The event is posted only after the refreshed data has finished loading.
                    EventCenter.getInstance().post(EventId.ON_STG_MOMENT_NEW_MSG_REFRESH, null);
                }
            });
        }
    };

}
