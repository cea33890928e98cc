/*
 * Loads, syncs and shows a moment feed in a ListView, and handles the actions a user takes on a
 * feed. loadLocalFeeds fills items from local storage first. createNetScene then sends the id and
 * version of each stored item it looks up, and parseFeedList merges the reply into FeedStorage and
 * prunes stale rows. An item whose f_feedId is -1 serves as the loading row at the tail of items,
 * which getView, getItemViewType and getLastFeedId all check for. updateFeedItem and
 * removeFeedItem change items only inside runOnUiThread, so callers may run on any thread.
 */
package com.tencent.gamehelper.ui.moment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.FeedManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.DelMomentScene;
import com.tencent.gamehelper.netscene.LikeMomentScene;
import com.tencent.gamehelper.netscene.UserMomentsScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.storage.FeedStorage;
import com.tencent.gamehelper.ui.moment.feed.FeedItemView;
import com.tencent.gamehelper.ui.moment.feed.FeedListAdapter2;
import com.tencent.gamehelper.ui.moment.model.MomentConfig;
import com.tencent.gamehelper.view.CustomDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态列表adapter 默认页面适配器
 */
public abstract class AbstractMomentFeedAdapter extends FeedListAdapter2<FeedItem>
{
    /**
     * Read once from MomentConfig and passed to refreshDisplayData when a server item matches the
     * local version.
     */
    private final int refreshStyle;
    private final int displayStyle;
    public AbstractMomentFeedAdapter(Activity activity, ListView listView, FeedPageState pageState)
    {
        super(activity, listView, pageState);
        // pageSize is inherited and serves as the page limit for local queries, the request and
        // the short-page check in parseFeedList.
        this.pageSize = MomentConfig.getMomentPageNum();
        this.refreshStyle = MomentConfig.getDisLikeNum();
        this.displayStyle = MomentConfig.getDisCommentNum();
    }

    @Override
    public BaseNetScene createNetScene()
    {
        FeedItem item = FeedManager.getInstance().getItemById(this.lastFeedId);
        // On the first page lastFeedId is 0, so no item is found and ts is 0.
        long ts = item == null ? 0 : item.f_time;

        // Each stored item in this list is sent as a [feedId, version] pair, e.g.
        // [[120,3],[118,1]].
        List<FeedItem> itemList = FeedManager.getInstance().getAfterLimitData(this.lastFeedId, pageSize, pageState.roleGameId, pageState.ownerUserId);
        JSONArray jsonArray = new JSONArray();
        //带上本地已有数据的id及版本号,从服务器拿到最新动态数据
        for(FeedItem i: itemList) {
            JSONArray info = new JSONArray();
            info.put(i.f_feedId);
            info.put(i.f_version);
            jsonArray.put(info);
        }

        UserMomentsScene scene = new UserMomentsScene(pageState.sceneType, pageState.roleGameId, pageState.ownerUserId, pageState.roleId, ts, this.lastFeedId, jsonArray, pageSize);
        return scene;
    }

    // f_feedId 为 -1 的项是加载中占位项
    @Override
    public void addLoadingItem()
    {
        // Adds the loading row only when items is empty or its tail is not already that row, so
        // two calls in a row add just one.
        if(items.size() <= 0 || items.get(items.size()-1).f_feedId != -1L) {
            FeedItem refreshItem = new FeedItem();
            refreshItem.f_feedId = -1L;
            items.add(refreshItem);
            notifyDataSetChanged();
        }
    }

    @Override
    public void removeLoadingItem()
    {
        // Removes only a loading row at the tail; any other tail item is left in place.
        if(items.size() == 0) return;

        FeedItem refreshItem = items.get(items.size()-1);
        if(refreshItem.f_feedId == -1L) {
            items.remove(refreshItem);
            notifyDataSetChanged();
        }
    }

    @Override
    public void loadLocalFeeds()
    {
        // The result replaces items rather than extending it; a negative lastFeedId leaves items
        // as it was.
        if(lastFeedId == 0)
        {
            items = FeedManager.getInstance().getFirstLimitData(pageSize, pageState.roleGameId, pageState.ownerUserId);
        }
        else if(lastFeedId > 0)
        {
            items = FeedManager.getInstance().getBeforeData(lastFeedId, pageState.roleGameId, pageState.ownerUserId, true);
        }

        if(items != null && items.size() > 0){
            for(FeedItem i: items) {
                i.parseFeedData();
            }
        }
    }

    //解析每条动态
    @Override
    public List<FeedItem> parseFeedList(JSONObject respJson)
    {
        List<FeedItem> feeds = new ArrayList<FeedItem>();
        try {
            JSONArray array = respJson.getJSONArray("list");

            // This local copy walks through the reply so that each server item is paired with the
            // id before it. The field keeps the page's start id for the cleanup below.
            long lastFeedId = this.lastFeedId;
            for(int i=0; i<array.length(); i++) {
            	//----------------BEGIN 解析数据------------------- 
                JSONObject item = array.getJSONObject(i);
                long feedId = item.optLong("momentId");
                // A missing version becomes -1, which picks the no-version branch when no local
                // copy exists.
                long version = item.optLong("version", -1);

                // Deletes local rows that getBetweenData returns between this item and the one
                // before it. With lastFeedId 0 and a reply of 90, 80, 70, the first item skips
                // this, then the ranges 90–80 and 80–70 are cleared.
                if(lastFeedId > 0) {
                    List<FeedItem> list = FeedManager.getInstance().getBetweenData(feedId, lastFeedId, pageState.roleGameId, pageState.ownerUserId);
                    FeedStorage.getInstance().delList(list, false);
                }
                //----------------END 解析数据------------------- 
                
                //如果版本号一样就更新本地数据
                FeedItem feed = FeedManager.getInstance().getItemById(feedId);
                // Same version: the stored item is refreshed from the reply in memory only, with
                // no storage write.
                if(feed != null && feed.f_version == version) {
                    feed.updateFromParams(item);
	                feed.refreshDisplayData(refreshStyle, displayStyle);
                    feed.parseFeedData();
                    
                }
                //如果版本号不一样更新数据库
                else if(feed != null && feed.f_version != version) {
                    feed.updateFromContent(item);
                    feed.parseFeedData();
                    FeedStorage.getInstance().addOrUpdate(feed, false);
                }
                //没有版本号
                else if(version < 0) {
                    feed = FeedItem.initFromJson(item);
                    feed.parseFeedData();
                    FeedStorage.getInstance().addOrUpdate(feed, false);
                }
                //本地数据库不存在,那么直接添加到数据库
                else {
                    feed = FeedItem.initFromJson(item);
                    feed.parseFeedData();
                    FeedStorage.getInstance().addOrUpdate(feed, false);
                }
                // Whichever branch ran, feed is non-null here and is added in server order.
                feeds.add(feed);
                lastFeedId = feedId;
            }
            
            
            //--BEGIN--清理本地过期数据
            if(this.lastFeedId == 0) {
                long topFeed = feeds.size() > 0 ? feeds.get(0).f_feedId : 0;
                List<FeedItem> list = FeedManager.getInstance().getBeforeData(topFeed, pageState.roleGameId, pageState.ownerUserId);
                FeedStorage.getInstance().delList(list, false);
            }

            //返回的数据不足一页(或者加载更多时没有返回数据),删除之后的本地数据
	        if(feeds.size() > 0 && feeds.size() < this.pageSize || feeds.size() == 0 && this.lastFeedId > 0) {
                long startFeedId = feeds.size() == 0 ? lastFeedId : feeds.get(feeds.size()-1).f_feedId;
                List<FeedItem> delList = FeedManager.getInstance().getAfterData(startFeedId, pageState.roleGameId, pageState.ownerUserId);
                FeedStorage.getInstance().delList(delList, false);
	        }
	        //--END--
        } catch (JSONException e) {
            // A JSON error keeps the items parsed so far and skips the cleanup. A missing "list"
            // yields an empty result.
            e.printStackTrace();
        }
        return feeds;
    }
    //最后一条的id
    @Override
    public long getLastFeedId()
    {
        // Returns -1 while the loading row is at the tail.
        return this.items.size() <= 0 ? 0 : this.items.get(this.items.size()-1).f_feedId;
    }

    @Override
    public void onListViewAttached(ListView lv)
    {

    }

    @Override
    public void onReleased()
    {

    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // Type 0 is the loading row and type 1 is a feed, so ListView only hands back a
        // convertView of the same layout, which keeps the cast below valid.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        return items.get(position).f_feedId == -1L ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FeedItem feed = items.get(position);
        View view = convertView;
        int type = getItemViewType(position);
        if(view == null) {
            if(feed.f_feedId == -1L) {
                // A recycled view keeps the page state set here when it was inflated. Only feed
                // views are bound, so the loading row stays static.
                view = LayoutInflater.from(activity).inflate(R.layout.loading, null);
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.feed_item_view, null);
                FeedItemView feedView = (FeedItemView)view;
                feedView.setPageState(pageState);
            }
        }
        if(type > 0) {
            FeedItemView feedItemView = (FeedItemView)view;
            feedItemView.bindFeed(feed);
        }
        return view;
    }

    public void updateFeedItem(FeedItem feed, int refreshReason)
    {
    	if(feed == null) return;
        // A null feed, or an id FeedManager does not know, makes this a no-op. Otherwise the fresh
        // copy is what gets merged or inserted.
        final FeedItem fresh = FeedManager.getInstance().getItemById(feed.f_feedId);
        if(fresh == null) return;

	    // An id at or below the top id counts as already listed and is updated in place. A higher
	    // id counts as new and is put at the top. With a top of 500, id 520 is prepended and 480
	    // is updated. With an empty list the top is 0.
	    long topFeed = items.size() > 0 ? items.get(0).f_feedId : 0;
	    if(fresh.f_feedId <= topFeed) {
		    for (int i = 0; i < items.size(); i++) {
		        final FeedItem current = items.get(i);
		        if (fresh.f_feedId == current.f_feedId) {
	                fresh.parseFeedData(refreshReason);
                    if (this.activity != null)
                	{
                    	// The row is looked up only when the Runnable runs. If it has scrolled off
                    	// screen, only the data is changed through setAlter, and the row shows it
                    	// when it is next bound.
                    	final int lastIndex = i;
                        final int reason = refreshReason;
                        this.activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run() {
                                View v = getItemViewAt(lastIndex);
                                current.setAlter(fresh, reason);
                                if (v != null && v instanceof FeedItemView) {
                                    ((FeedItemView) v).updateFeed(current, reason);
                                }
                            }
                        });
        			}
		        	return;
		        }
		    }
		    // A listed-range id that is not found in items is ignored.
		    return;
	    }

	    if(this.activity == null) return;
        this.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                fresh.parseFeedData();
                items.add(0, fresh);
                notifyDataSetChanged();
            }
        });
    }

    public boolean removeFeedItem(FeedItem feed)
    {
        if(feed == null) return false;

        // This search runs on the caller's thread so that a result can be returned right away. The
        // removal itself happens later on the UI thread.
        int find = -1;
        for(int i=0; i<items.size(); i++) {
            FeedItem item = items.get(i);
            if(item.f_feedId == feed.f_feedId) {
                find = i;
                break;
            }
        }
        if(find == -1) return false;
        // With no activity, nothing is removed but true is still returned.
        if(this.activity == null) return true;

        final long feedId = feed.f_feedId;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Searches again by id, since items may have changed before this Runnable runs.
                for(int i=0; i<items.size(); i++) {
                    if(items.get(i).f_feedId == feedId) {
                        items.remove(i);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        });
        return true;
    }

    public View getItemViewAt(int item)
    {
        // Adds the header count to turn an adapter position into a ListView position, then makes
        // it relative to the first visible child. With 1 header and item 3 that gives position 4;
        // if the first visible is 2, child 2 is returned.
        final int headerIndex = listView.getHeaderViewsCount() + item;
        final int first = listView.getFirstVisiblePosition();
        final int last = listView.getLastVisiblePosition();
        if (headerIndex >= first && headerIndex <= last) {
            return listView.getChildAt(headerIndex - first);
        }
        return null;
    }

	@Override
    public void likeFeed(FeedItem feed)
    {
        // Toggles the like: 0 sends 1, any other value sends 0. Local like state is not changed
        // here.
        int type = feed.f_isLike == 0 ? 1 : 0;
        Role role = RoleManager.getInstance().getMainRoleByGameId(feed.f_gameId);
        // Sends 0 when the user has no main role in the feed's game.
        long roleId = role == null ? 0 : role.f_roleId;
        LikeMomentScene scene = new LikeMomentScene(feed.f_gameId, pageState.userId, pageState.nickName, roleId, feed.f_feedId, type);
        NetSceneQueue.getInstance().add(scene);
    }
	
	@Override
    public void deleteFeed(final FeedItem feed)
    {
		final CustomDialogFragment dialog = new CustomDialogFragment();
		dialog.setTitleLayoutVisibility(View.GONE);
		dialog.setRightTextColor(R.color.r_btn_orange_orange);
		dialog.setMessageText(this.activity.getResources().getString(R.string.moment_feed_delete));
		dialog.setRightClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
				dialog.dismiss();
				// The delete request is queued only when the right button confirms. items is left
				// untouched here.
				DelMomentScene scene = new DelMomentScene(feed.f_gameId, pageState.userId, feed.f_feedId);
				NetSceneQueue.getInstance().add(scene);
            }
		});
		// activity must be a BaseActivity to reach its support fragment manager.
		dialog.show(((BaseActivity)this.activity).getSupportFragmentManager(), "feed_delete");
    }
	
	@Override
    public void openProfile(FeedItem feed)
    {
        MomentNavigator.openMomentPage(activity, pageState, feed.f_userId);
    }

    @Override
    public void openFeedDetail(FeedItem feed)
    {
        // SingleMomentActivity reads the scene type, game id and feed id from these extras.
        Intent intent = new Intent(this.activity, SingleMomentActivity.class);
        intent.putExtra("scene", pageState.sceneType);
        intent.putExtra("feedGameId", feed.f_gameId);
        intent.putExtra("feedId", feed.f_feedId);
        if(this.activity != null){
            this.activity.startActivity(intent);
        }
    }

    @Override
    public void openProfileById(long targetUserId)
    {
        MomentNavigator.openMomentPage(this.activity, pageState, targetUserId);
    }

    @Override
    public void addToBlacklist(final long userId)
    {   
    	// Uses the same confirm-dialog pattern as deleteFeed; the blacklist call is made only on
    	// the right button.
    	final CustomDialogFragment dialog = new CustomDialogFragment();
		dialog.setTitleLayoutVisibility(View.GONE);
		dialog.setRightTextColor(R.color.r_btn_orange_orange);
		dialog.setMessageText(this.activity.getResources().getString(R.string.moment_feed_addblack));
		dialog.setRightClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
				dialog.dismiss();
				MomentNavigator.addToBlacklist(userId);
            }
		});
		dialog.show(((BaseActivity)this.activity).getSupportFragmentManager(), "addblack");
    }
}
