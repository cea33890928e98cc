package com.tencent.gamehelper.ui.moment.feed;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.ui.moment.FeedPageState;
import com.tencent.gamehelper.ui.moment.action.FeedActions;
import com.tencent.gamehelper.ui.moment.listener.MomentSpanHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter of a paged moment list (moments or comments) that FeedPageListView drives: the first
 * page is shown from the local cache (loadLocalFeeds or refreshComments) and then from the server,
 * further pages are added as the list is scrolled to its end. The page's sections reach the
 * adapter's actions through FeedPageState.span, which the constructor sets.
 */
public abstract class FeedListAdapter2<T> extends BaseAdapter implements FeedActions, MomentSpanHolder {
    protected Activity activity;
    protected ListView listView;
    protected FeedPageState pageState;
    protected List<T> items = new ArrayList<T>();
    protected int pageSize = 10;
    /**
     * The request cursor: the id after which the page being loaded starts, 0 for the first page.
     */
    protected long lastFeedId;

    /**
     * List state that a controller saves when its list is released and reads back in onReleased
     * before the first page is loaded.
     */
    protected long updateId;
    protected int itemCount;
    protected long leaveTime;
    protected int firstVisiblePosition;
    protected int firstVisibleDistance;

    public FeedListAdapter2(Activity activity, ListView listView, FeedPageState pageState) {
        this.activity = activity;
        this.listView = listView;
        this.pageState = pageState;
        pageState.span = this;
    }

    /**
     * The request for the page after lastFeedId.
     */
    public abstract BaseNetScene createNetScene();

    public abstract void addLoadingItem();

    public abstract void removeLoadingItem();

    /**
     * The page's rows from the answer's data object.
     */
    public abstract List<T> parseFeedList(JSONObject data);

    /**
     * The cursor for the page after the rows shown.
     */
    public abstract long getLastFeedId();

    /**
     * The list is being released while its rows are still attached.
     */
    public abstract void onListViewAttached(ListView listView);

    /**
     * Reads back what onListViewAttached saved, before the first page is loaded.
     */
    public abstract void onReleased();

    /**
     * Fills items from the local cache before the first page is asked for.
     */
    public void loadLocalFeeds() {
    }

    /**
     * Shows the cached comments before the first page is asked for.
     */
    public void refreshComments() {
    }

    public void setComments(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void like(FeedItem feed) {
        likeFeed(feed);
    }

    @Override
    public void delete(FeedItem feed) {
        deleteFeed(feed);
    }

    @Override
    public void onUserClick(FeedItem feed) {
        openProfile(feed);
    }

    @Override
    public void openRole(long userId) {
        openProfileById(userId);
    }

    @Override
    public void expandComments(FeedItem feed) {
        openFeedDetail(feed);
    }

    @Override
    public void blockUser(long userId) {
        addToBlacklist(userId);
    }
}
