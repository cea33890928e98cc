/*
 * Shows a feed of posts with a header inside a swipe-to-refresh layout, and keeps the list in step
 * with feed storage events. The host must call setMomentPresenter before the view is created,
 * because onViewCreated hands the same FeedPageState to the header holder and to the
 * FeedPageController adapter, then registers this fragment and the list on it through
 * setListeners. onResume reloads the list from page 0 each time the fragment returns to the front.
 * eventProc forwards like, comment, post and delete events to the adapter, and onDestroyView drops
 * the event registrations and releases the list and the header.
 */
package com.tencent.gamehelper.ui.moment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.moment.feed.FeedPageListView;
import com.tencent.gamehelper.ui.moment.listener.MomentCallback;
import com.tencent.gamehelper.ui.skin.SkinManager;

import java.util.HashMap;
import java.util.Map;

/**
 * desc:联系人动态列表的内容Fragment
 */
public class ContactMomentFragment extends BaseContentFragment implements View.OnClickListener,EventListener,MomentCallback {

    private MomentHeaderHolder momentHeader;    //header部分
    private FeedPageListView feedListView;    //滑动内容
    private FeedPageController momentAdapter;    //适配器
    /**
     * Must be set through setMomentPresenter before onViewCreated, which dereferences it without a
     * null check.
     */
    private FeedPageState momentPresenter;    //当前滑动的数据session

    private EventCenter2 eventCenter;

    public void setMomentPresenter(FeedPageState momentPresenter){
        this.momentPresenter = momentPresenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_moment_mine, null);
        SkinManager.getInstance().applyDrawable(rootView.findViewById(R.id.moment_title_bar), "moment_base_title_bar_drawable_bg");
        // Applies the current skin's refresh colours to the pull-to-refresh spinner.
        SwipeRefreshLayout contentSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);        SkinManager.getInstance().applyRefreshColor(contentSwipeRefreshLayout);

        // Created with the view and cleared in onDestroyView, so these registrations live only as
        // long as the view.
        eventCenter = new EventCenter2();
        eventCenter.register(EventId.ON_STG_FEED_LIKE_MOD, this);
        eventCenter.register(EventId.ON_STG_FEED_ITEM_ADD, this);
        eventCenter.register(EventId.ON_STG_FEED_ITEM_MOD, this);
        eventCenter.register(EventId.ON_STG_FEED_ITEM_DEL, this);
        eventCenter.register(EventId.ON_STG_FEED_COMMENT_ADD, this);
        eventCenter.register(EventId.ON_STG_FEED_COMMENT_DEL, this);

        rootView.findViewById(R.id.back).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = (TextView) getView().findViewById(R.id.title);
        title.setText(getResources().getString(R.string.feed_ta_title));
        // The function button is hidden here, so this screen offers no action besides going back.
        getView().findViewById(R.id.function).setVisibility(View.GONE);


        // The list is looked up in the activity, not in this fragment's view, so the hosting
        // activity's layout must contain moment_listview.
        feedListView = (FeedPageListView)getActivity().findViewById(R.id.moment_listview);
        feedListView.setActivity(getActivity());
        //加入头部
        momentHeader = new MomentHeaderHolder(getActivity(), momentPresenter);
        // The header goes in before the adapter is set, an order ListView requires on older
        // platform versions.
        feedListView.addHeaderView(momentHeader.getHeaderView());

        momentAdapter = new FeedPageController(getActivity(), feedListView, momentPresenter);
        feedListView.setFeedAdapter(momentAdapter);

        momentPresenter.setListeners(this, feedListView);

        SwipeRefreshLayout contentSwipeRefreshLayout = (SwipeRefreshLayout)getView().findViewById(R.id.swipe_container);
        feedListView.setRefreshLayout(contentSwipeRefreshLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 0 on every resume, so returning from another screen always shows fresh
        // data.
        feedListView.refresh(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void eventProc(EventId id, final Object data) {
        switch (id) {
            //点赞
            case ON_STG_FEED_LIKE_MOD:
                // Events can arrive while the fragment is detached or before onViewCreated has
                // built the adapter; either case is ignored.
                if (getActivity() == null || momentAdapter == null) {
                    return;
                }
                FeedItem likeFeed = (FeedItem)data;
                // The second argument is the kind of update this class passes per event: 2 for
                // likes, 3 for comments, 1 for added or changed posts.
                momentAdapter.updateFeedItem(likeFeed, 2);
                break;
            //评论
            case ON_STG_FEED_COMMENT_ADD:
            case ON_STG_FEED_COMMENT_DEL:
                if (getActivity() == null || momentAdapter == null) {
                    return;
                }
                // Comment events carry a map whose "feed" entry is the affected FeedItem.
                Map<String, Object> map = (HashMap<String, Object>)data;
                FeedItem commentFeed = (FeedItem)map.get("feed");

                momentAdapter.updateFeedItem(commentFeed, 3);
                break;
            //发表数据的新增或修改
            case ON_STG_FEED_ITEM_ADD:
            case ON_STG_FEED_ITEM_MOD:
                final FeedItem adapterFeed = (FeedItem)data;
                // Only posts whose author matches the presenter's owner are merged, so posts by
                // other users never enter this list.
                if (adapterFeed.f_userId == momentPresenter.ownerUserId && getActivity() != null && momentAdapter != null) {
                    momentAdapter.updateFeedItem(adapterFeed, 1);
                }
                break;
            //删除
            case ON_STG_FEED_ITEM_DEL:
                if (getActivity() == null || momentAdapter == null) {
                    return;
                }
                FeedItem delFeed = (FeedItem)data;
                momentAdapter.removeFeedItem(delFeed);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Done after super so that no further storage event reaches the adapter once the view is
        // gone.
        eventCenter.unregisterAll();
        if (feedListView != null) {
            feedListView.release();
        }
        if (momentHeader != null) {
            momentHeader.unregisterEvents();
        }
    }

    @Override
    public void onLazyLoad() {

    }
}
