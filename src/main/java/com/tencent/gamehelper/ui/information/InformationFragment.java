/*
 * Shows one channel's paged list of information items, topped by optional headers: a column card,
 * a job card, a banner pager, league sections and an ad image. onActivityCreated reads the channel
 * and stats values from the arguments Bundle, then initViews builds the headers, adapter and state
 * controller, may pre-fill rows from InfoCacheStorage, and starts the first request.
 * requestInfoList picks one of five network scenes by channel.buttonType. Every scene posts its
 * result to mainHandler and ends in onNetResult, which goes to handleListResponse on success or
 * onRequestFailed on failure. The flags pendingRefresh, loading, dataLoaded, cacheEnabled and
 * noMoreData, with pageIndex and lastIndex, coordinate pull-to-refresh, scroll-end paging and the
 * cache fallback.
 */
package com.tencent.gamehelper.ui.information;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.ColumnSubscribeScene;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.ColumnInfo;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.netscene.ColumnInfoListScene;
import com.tencent.gamehelper.netscene.CommentCountScene;
import com.tencent.gamehelper.netscene.InformationListScene;
import com.tencent.gamehelper.netscene.JobInfoScene;
import com.tencent.gamehelper.netscene.LastIndexScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.TagInfoScene;
import com.tencent.gamehelper.netscene.TimeListScene;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.storage.InfoCacheStorage;
import com.tencent.gamehelper.ui.adapter.InformationAdapter;
import com.tencent.gamehelper.ui.adapter.LeagueListAdapter;
import com.tencent.gamehelper.ui.league.GameLeagueActivity;
import com.tencent.gamehelper.ui.league.LeagueContentFragment;
import com.tencent.gamehelper.ui.league.leaguemodel.LeagueMatch;
import com.tencent.gamehelper.ui.league.leagueview.LeagueSectionRecyclerView;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.utils.LogUtil2;
import com.tencent.gamehelper.utils.NetworkUtil;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.LoadingFooterView;
import com.tencent.gamehelper.view.pagerindicator.RectanglePageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.danmaku.util.ButtonHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the swipe-refresh listener, the click listener for the league button and ad
 * image, and the receiver for four EventCenter2 events. Most state lives in fields, and the
 * network callbacks change it after they post to mainHandler.
 */
public class InformationFragment extends LeagueContentFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, EventListener {

    /**
     * Restored from the "roleId" argument. It goes into TimeListScene, is stored on each cached
     * bean, and filters cache reads and deletes when buttonType is 2.
     */
    private long roleId;
    private GameItem currentGame;
    /**
     * Stats event id, passed to the adapter, the page-enter and page-exit reports and the exposure
     * report. The banner child fragments get this value plus 27.
     */
    private int eventId;
    private int modId;
    /**
     * position1 and position2 are saved as "pos1" and "pos2". They reach the adapter as
     * statChannel and statSubChannel, and also InformationListScene, the banner fragments and the
     * exposure report.
     */
    private int position1;
    private int position2;
    private ListView listView;
    private AutoScrollViewPager bannerPager;
    private RectanglePageIndicator bannerIndicator;
    private LoadingFooterView footerView;
    private TextView refreshTipView;
    private View noItemView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set only by reloadFromServer. The next response then replaces the list, banners, league
     * sections and ad, and clears this channel's cache. It is cleared after a successful non-empty
     * response or in onRequestFailed.
     */
    private boolean pendingRefresh;
    /**
     * Set before a paging or refresh request and cleared first thing in onNetResult. While it is
     * true the scroll listener starts no second request.
     */
    private volatile boolean loading = false;
    private Channel channel;
    private View bannerHeaderView;
    private View jobHeaderView;
    private EventCenter2 eventCenter;
    /**
     * Last ad array bound. initHeaders binds it again when the view is recreated, so the ad
     * survives a view rebuild without a new response.
     */
    private JSONArray adArray;
    private PageStateController tipsController;
    /**
     * Most automatic re-requests onRequestFailed makes while the list is still empty, before it
     * shows the error view.
     */
    private final int RETRY_COUNT = 2;
    private int commentSource;
    private String commentDomain;
    private ColumnInfo columnInfo;
    private InformationAdapter infoAdapter;
    private View columnHeaderView;
    /**
     * Set at the end of initViews and never reset. setUserVisibleHint makes no request until it is
     * true, and a rebuilt view sees it already true.
     */
    private boolean viewCreated;
    // 是否已经处理过一次请求结果
    private boolean dataLoaded;

    /**
     * The league header holds a horizontal recycler. leagueSections is the list the adapter reads,
     * so bindLeagueSections fills it in place and notifies.
     */
    private LeagueSectionRecyclerView leagueRecyclerView;
    private LeagueListAdapter leagueAdapter;
    private View leagueHeaderView;
    private List<LeagueMatch> leagueSections = new ArrayList<LeagueMatch>();
    /**
     * The ad header holds one image. Its tags carry the clicked item's JSON and the URL being
     * loaded.
     */
    private ImageView adImageView;
    private View adHeaderView;

    // 控制资讯列表分页使用
    private boolean noMoreData = false;
    /**
     * Cleared after the first successful load or refresh, so that later scroll-end paging goes to
     * the network. onRequestFailed sets it again when the very first load fails, which lets
     * scrolling page through stored rows instead.
     */
    private boolean cacheEnabled = true; // 首次加载时是否允许读取缓存


    /**
     * Network callbacks post to this handler before they touch views or list state, so that work
     * runs on the handler's thread instead of the scene's.
     */
    private Handler mainHandler = AppInitializer.getInstance().getHandler();

    /**
     * Built lazily by createColumnToast and reused for every subscribe result. onDestroy cancels
     * it.
     */
    private Toast columnToast;

    /**
     * Read only in initViews, so call it before the view is created for the extra bottom padding
     * to apply.
     */
    public void setPaddingBottomEnabled(boolean enabled) {
        paddingBottomEnabled = enabled;
    }

    private boolean paddingBottomEnabled = false;

    /**
     * Drives both scroll-end paging and exposure marking. All its work happens in
     * onScrollStateChanged, and onScroll is empty.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // getCount includes the header and footer views, so this is true once the footer row
            // is visible at the bottom.
            if (absListView.getLastVisiblePosition() >= absListView.getCount() - 1) {
                // An empty list is still allowed through even with noMoreData set, so an empty
                // channel can try again.
                if (infoList.size() > 0 && noMoreData) {
                    return;
                }

                // A refresh or an in-flight page owns the next response. Starting another request
                // here would advance pageIndex twice.
                if (refreshLayout.isRefreshing() || loading) {
                    return;
                }
                // 加载缓存
                if (cacheEnabled && channel.cache) {
                    loadCachedInfos();
                    return;
                } else {
                    // 远程加载
                    if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                        showToast("网络不可用，请检查网络");
                        noMoreData = true;
                        return;
                    }
                    // The page number is raised before the request. onRequestFailed lowers it
                    // again when rows are already shown, so the next scroll asks for the same
                    // page.
                    pageIndex++;
                    loading = true;
                    requestInfoList();
                    footerView.setVisibility(View.VISIBLE);

                }

            }
            // When scrolling stops, every bean marked shown but not yet reported is flagged -1 and
            // written back. onDestroy later collects these rows for the exposure report.
            if (scrollState == SCROLL_STATE_IDLE) {
                if (infoList != null && infoList.size() > 0) {
                    List<InformationBean> reportingList = new ArrayList<>();
                    for (InformationBean bean : infoList) {
                        if (bean.f_showed == 1 && bean.f_reported == 0) {
                            // Checks the stored copy first. A nonzero stored flag means another
                            // pass already queued or reported this item, so it is skipped rather
                            // than flagged again.
                            InformationBean item = InfoCacheStorage.getInstance().getItem(bean.f_infoId, bean.f_gameId, bean.f_channelId, bean.f_belongToColumnId);

                            if (item != null && item.f_reported != 0) {
                                continue;
                            }
                            bean.f_reported = -1;
                            reportingList.add(bean);
                        }

                    }
                    if (reportingList.size() > 0) {
                        InfoCacheStorage.getInstance().updateList(reportingList, false);
                    }

                }

            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {

        }
    };
    /**
     * Backing list for the banner pager adapter. It holds each banner twice when the server sends
     * exactly two, as bindBanners arranges.
     */
    private List<JSONObject> bannerItems = new ArrayList<>();
    private BannerFragmentAdapter bannerAdapter;
    private List<InformationBean> infoList = new ArrayList<InformationBean>();

    private List<View> bannerViews = new ArrayList<>();
    /**
     * 1-based page for the scenes that take a page number. It is reset to 1 by reloadFromServer
     * and by the error view's retry click.
     */
    private int pageIndex = 1;
    /**
     * Guards the first request so that initViews or setUserVisibleHint, whichever runs later with
     * the view ready, issues it exactly once.
     */
    private boolean hasRequested = false;
    /**
     * Counts consecutive failed fetches while the list is empty. A successful response resets it
     * to 0.
     */
    private int retryCount = 0;
    /**
     * tagId and infoId are parsed from channel.param the first time loadTagList runs and reused
     * for every later page.
     */
    private String tagId;
    private long infoId;
    /**
     * Cursor for LastIndexScene when buttonType is 1. The request starts from 0, and a response
     * that returns 0 sets noMoreData.
     */
    private int lastIndex = 0;
    /**
     * Maps each row's comment article id to its bean so applyCommentCounts can update the right
     * row. If two rows share an id, the later one wins.
     */
    private Map<String, InformationBean> infoMap = new HashMap<>();

    /**
     * Captures the selected game once, at construction. Every request, cache key and game-change
     * check uses this captured item.
     */
    public InformationFragment() {
        currentGame = AccountMgr.getInstance().getCurrentGameInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only inflates the layout. View lookup and binding wait for onActivityCreated, which
        // needs the arguments loaded first.
        return inflater.inflate(R.layout.information, container, false);
    }

    /**
     * loadArguments must run before initViews, because initViews and everything it calls read
     * channel without a null check.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SkinManager.getInstance().applySkin(R.layout.information, getView());

        loadArguments();
        initViews(getView());
        eventCenter = new EventCenter2();
        // These registrations are undone by unregisterAll in onDestroyView. Each new view creates
        // a fresh EventCenter2.
        eventCenter.register(EventId.ON_GAME_SELECT_CHANGED, this);
        eventCenter.register(EventId.ON_CLOSE_INFORMATION_TAGS, this);
        eventCenter.register(EventId.ON_COLUMNINFO_CHANGE, this);
        eventCenter.register(EventId.ON_MAIN_ROLE_CHANGE, this);

    }

    @Override
    public View getListView() {
        // Returns the ListView by id, or null once the fragment has no view, so callers must
        // handle null.
        View view = getView();
        if (view == null) {
            return null;
        }
        return view.findViewById(R.id.refreshListView);
    }

    @Override
    public void setUserVisibleHint(boolean isUserVisible) {
        // On the first visible hint after the view exists, it requests the list and reports page
        // entry. Later visible hints only refresh the empty state. A hint before the view exists
        // is handled by initViews reading getUserVisibleHint.
        super.setUserVisibleHint(isUserVisible);

        if (isUserVisible) {
            if (!hasRequested && viewCreated) {
                hasRequested = true;
                if (infoList.size() > 0) {
                    // Cached rows were already loaded by initViews, so the content is shown at
                    // once instead of the loading state while the network request runs.
                    tipsController.showContent();
                }
                requestInfoList();

                StatReporter.reportPageEnter(eventId, channel.channelName + "", "", "InformationFragment", channel.channelId + "");
            } else if (hasRequested && viewCreated) {
                updateEmptyView();
            }
        }
    }


    /**
     * Runs on each view creation. Order matters: headers are added before setAdapter, dataLoaded
     * and hasRequested decide which state view appears, and viewCreated is set only after the
     * empty-view check that is meant for rebuilt views.
     */
    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    private void initViews(View rootView) {
        // Comment settings come from preferences first. When the domain is empty,
        // ensureCommentConfig fills both from the game's parameters before a comment-count
        // request.
        commentSource = AppPrefs.getInstance().getInt("comment_source_value");
        commentDomain = AppPrefs.getInstance().getString("comment_read_domain");

        BaseActivity activity = (BaseActivity) getActivity();
        refreshLayout = ((SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container));
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) rootView.findViewById(R.id.refreshListView);
        // Returning true while a refresh runs consumes touches, so the list cannot be scrolled or
        // tapped until the refresh ends.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return refreshLayout.isRefreshing();
            }
        });
        // The job header is added first, so it sits above the column, banner, league and ad
        // headers.
        initRoleHeader();


        // Adds the column header, but only when columnInfo came from the arguments.
        isVisibleToUser();
        initHeaders();

        // Hidden until a network page is requested. handleListResponse, onRequestFailed,
        // loadCachedInfos and reloadFromServer hide it again.
        footerView = new LoadingFooterView(activity.getApplicationContext());
        footerView.setVisibility(View.GONE);


        if (Channel.isVideo(channel.type)) {
            listView.setBackgroundColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.info_item_video_bg));
        } else {
            listView.setBackgroundColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.info_item_normal_bg));
        }

        // The footer and headers are all added before setAdapter, which older ListView versions
        // require.
        listView.addFooterView(footerView);

        // The adapter survives view recreation and holds the same infoList instance. Code here
        // changes that list in place and then calls notifyDataSetChanged, rather than replacing
        // the list.
        if (infoAdapter == null) {
            if (infoList == null)
                infoList = new ArrayList<InformationBean>();
            InformationAdapterParams params = new InformationAdapterParams();
            params.gameItem = this.currentGame;
            params.infoList = this.infoList;
            params.channel = this.channel;
            params.eventId = this.eventId;
            params.modId = this.modId;
            params.statChannel = this.position1;
            params.statSubChannel = this.position2;
            infoAdapter = new InformationAdapter(getActivity(), params);
        }


        listView.setAdapter(infoAdapter);


        listView.setOnScrollListener(scrollListener);

        View contentView = rootView.findViewById(R.id.tgt_information_content);

        // Adds a bottom inset of the league content height to the tips frame and empty view, so
        // they are not covered when the fragment sits under a league panel.
        if (paddingBottomEnabled) {
            rootView.findViewById(R.id.tips_frame).setPadding(0, 0, 0, AppInitializer.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.league_main_content_height));
            rootView.findViewById(R.id.information_no_item_view).setPadding(0, 0, 0, AppInitializer.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.league_main_content_height));
        }

        // Switches between loading, error and content in the tips frame over the content view.
        tipsController = new PageStateController(activity, (LinearLayout) rootView.findViewById(R.id.tips_frame), contentView);

        noItemView = rootView.findViewById(R.id.information_no_item_view);


        refreshTipView = (TextView) rootView.findViewById(R.id.tv_refresh_tips);


        ImageButton leagueInfo = (ImageButton) rootView.findViewById(R.id.league_info_button);
        // The league entry button is shown and clickable only when the channel's showLeagueBtn is
        // 1.
        if (channel.showLeagueBtn == 1) {
            leagueInfo.setVisibility(View.VISIBLE);
            leagueInfo.setOnClickListener(this);
        } else {
            leagueInfo.setVisibility(View.GONE);
        }

        // Only a rebuilt view reaches this, since viewCreated is still true from the first build.
        // With no rows it shows the empty view, pushed below the banner or column header when one
        // is present.
        if (hasRequested && viewCreated) {
            if (infoList.size() == 0) {
                int margin = 0;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) noItemView.getLayoutParams();
                if (bannerItems.size() > 0) {
                    margin = (int) AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.information_empty_margin_top);
                } else if (columnInfo != null && columnHeaderView != null) {
                    margin = (int) AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.information_column_header_height);
                }
                params.setMargins(0, margin, 0, 0);
                noItemView.setLayoutParams(params);
                noItemView.setVisibility(View.VISIBLE);
            }
        }

        viewCreated = true;


        // Before the first request, stored rows for cache-enabled channels are shown at once, 10
        // at a time, so the list is not blank while the network loads.
        if (channel.cache && !hasRequested) {
            loadCachedInfos();
        }

        // The loading state shows only when nothing came from the cache and no request has been
        // made yet.
        if (infoList.size() == 0 && !hasRequested) {
            tipsController.showLoading();
        }

        // If the fragment is already visible, it requests now. Otherwise setUserVisibleHint does
        // it when the fragment becomes visible.
        if (getUserVisibleHint()) {
            if (!hasRequested) {
                hasRequested = true;
                requestInfoList();
            }
        }

        // Banners are bound from channel.banners. On a rebuilt view this restores the last
        // response's banners, because handleListResponse stored them on the channel.
        bindBanners();
        bindColumnHeader();
    }

    /**
     * Adds a column header to the list when columnInfo is set, and does nothing otherwise.
     */
    private void isVisibleToUser() {
        if (columnInfo != null) {
            columnHeaderView = LayoutInflater.from(AppInitializer.getInstance().getContext()).inflate(R.layout.information_column_frame, null);
            listView.addHeaderView(columnHeaderView);
        }
    }

    /**
     * Centers a short toast with a custom layout. The result handlers later fill its text and icon
     * views.
     */
    private void createColumnToast() {
        columnToast = new Toast(AppInitializer.getInstance().getContext());
        columnToast.setDuration(Toast.LENGTH_SHORT);
        columnToast.setGravity(Gravity.CENTER, 0, 0);
        View view = LayoutInflater.from(AppInitializer.getInstance().getContext()).inflate(R.layout.column_toast_layout, null);
        columnToast.setView(view);
    }

    /**
     * Rebinds the whole column card and replaces the subscription button's click listener. A
     * successful request flips f_isSubscribed and calls this again, which swaps the button between
     * its two states. The subscribed branch sends 0 to ColumnSubscribeScene and the other branch
     * sends 1.
     */
    private void bindColumnHeader() {
        if (getView() != null && columnInfo != null && columnHeaderView != null) {
            CircleImageView icon = (CircleImageView) columnHeaderView.findViewById(R.id.icon);
            TextView name = (TextView) columnHeaderView.findViewById(R.id.name);
            TextView author = (TextView) columnHeaderView.findViewById(R.id.author);
            View subscription = columnHeaderView.findViewById(R.id.subscription);
            TextView tag = (TextView) columnHeaderView.findViewById(R.id.tag);
            TextView introduction = (TextView) columnHeaderView.findViewById(R.id.introduction);

            if (TextUtils.isEmpty(columnInfo.f_tag))
                tag.setVisibility(View.GONE);
            else {
                tag.setVisibility(View.VISIBLE);
                tag.setText(columnInfo.f_tag);
            }
            introduction.setText(columnInfo.f_desc);
            ImageLoader.getInstance().displayImage(columnInfo.f_icon, icon, ImageOptions.iconOptions);
            name.setText(columnInfo.f_name + "");
            author.setText(columnInfo.f_author);
            if (columnInfo.f_isSubscribed) {
                subscription.findViewById(R.id.addicon).setVisibility(View.GONE);
                TextView buttonText = (TextView) subscription.findViewById(R.id.buttontext);
                buttonText.setText("取消订阅");
                subscription.setBackgroundResource(R.drawable.column_unbt_bg);
                buttonText.setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.c_bfbfbf));
                subscription.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        InformationFragment.this.showProgress(AppInitializer.getInstance().getContext().getResources().getString(R.string.loading));
                        ColumnSubscribeScene columnSubscribeScene = new ColumnSubscribeScene(columnInfo, 0);
                        columnSubscribeScene.setOnNetEndListener(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(final int type, final int errCode, String errMsg, JSONObject responseJson, final Object data) {
                                // Progress is hidden on the callback's own thread, before the
                                // result is posted to the handler.
                                InformationFragment.this.hideProgress();
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (type == 0 && errCode == 0) {

                                            if (columnToast == null)
                                                createColumnToast();
                                            View layout = columnToast.getView();
                                            TextView textView = (TextView) layout.findViewById(R.id.text);
                                            textView.setText("取消订阅成功!");
                                            ImageView imageView = (ImageView) layout.findViewById(R.id.icon);
                                            imageView.setImageResource(R.drawable.column_fail);
                                            columnToast.show();

                                            // columnInfo is checked again because the fragment may
                                            // have been reset by the time the result arrives.
                                            if (columnInfo != null) {
                                                columnInfo.f_isSubscribed = false;
                                                bindColumnHeader();
                                            }
                                            // Other listeners learn about the change. This
                                            // fragment itself updates through the direct rebind
                                            // above, not through this event.
                                            EventCenter.getInstance().post(EventId.ON_UNRSS_COLUMN_SUCCESS, columnInfo);

                                        } else {
                                            if (columnToast == null)
                                                createColumnToast();
                                            View layout = columnToast.getView();
                                            TextView textView = (TextView) layout.findViewById(R.id.text);
                                            textView.setText("取消订阅失败，请重新取消");
                                            ImageView imageView = (ImageView) layout.findViewById(R.id.icon);
                                            imageView.setImageResource(R.drawable.column_fail);
                                            columnToast.show();
                                        }
                                    }
                                });
                            }
                        });
                        NetSceneQueue.getInstance().submit(columnSubscribeScene);
                    }
                });
            } else {
                subscription.findViewById(R.id.addicon).setVisibility(View.VISIBLE);
                TextView buttonText = (TextView) subscription.findViewById(R.id.buttontext);
                buttonText.setText("订阅");
                subscription.setBackgroundResource(R.drawable.column_btn_bg);
                buttonText.setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.orange));
                subscription.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        InformationFragment.this.showProgress(AppInitializer.getInstance().getContext().getResources().getString(R.string.loading));
                        // Same flow as the subscribed branch, but it sends 1 and posts the
                        // subscribe-success event.
                        ColumnSubscribeScene columnSubscribeScene = new ColumnSubscribeScene(columnInfo, 1);
                        columnSubscribeScene.setOnNetEndListener(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(final int type, final int errCode, String errMsg, JSONObject responseJson, final Object data) {
                                InformationFragment.this.hideProgress();
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (type == 0 && errCode == 0) {

                                            if (columnToast == null)
                                                createColumnToast();
                                            View layout = columnToast.getView();
                                            TextView textView = (TextView) layout.findViewById(R.id.text);
                                            textView.setText("订阅成功!");
                                            ImageView imageView = (ImageView) layout.findViewById(R.id.icon);
                                            imageView.setImageResource(R.drawable.column_success);
                                            columnToast.show();

                                            if (columnInfo != null) {
                                                columnInfo.f_isSubscribed = true;
                                                bindColumnHeader();
                                            }
                                            EventCenter.getInstance().post(EventId.ON_RSS_COLUMN_SUCCESS, columnInfo);

                                        } else {
                                            if (columnToast == null)
                                                createColumnToast();
                                            View layout = columnToast.getView();
                                            TextView textView = (TextView) layout.findViewById(R.id.text);
                                            textView.setText("订阅失败，请重新订阅");
                                            ImageView imageView = (ImageView) layout.findViewById(R.id.icon);
                                            imageView.setImageResource(R.drawable.column_fail);
                                            columnToast.show();
                                        }
                                    }
                                });
                            }
                        });
                        NetSceneQueue.getInstance().submit(columnSubscribeScene);
                    }
                });
            }
        }
    }

    /**
     * Pull-to-refresh entry point. It resets paging so the next response replaces everything.
     * Without a network it only stops the spinner and shows a tip, leaving all state unchanged.
     */
    private void reloadFromServer() {
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            refreshLayout.setRefreshing(false);
            showTipMessage("网络不可用，请检查网络");
            return;
        }
        footerView.setVisibility(View.GONE);
        pendingRefresh = true;
        loading = true;
        noMoreData = false;
        dataLoaded = false;
        // Refresh always goes to the network, and scroll-end paging afterwards never falls back to
        // stored rows.
        cacheEnabled = false;
        pageIndex = 1;
        refreshLayout.setRefreshing(true);
        // Resetting the cursor makes LastIndexScene start again from the beginning on a refresh.
        lastIndex = 0;

        requestInfoList();

    }

    /**
     * Chooses the scene from channel.buttonType: 1 uses the lastIndex cursor, 2 the time list, 3
     * the column list, 4 the tag list, and any other value the game's channel list. All of them
     * report through onNetResult.
     */
    private void requestInfoList() {
        switch (channel.buttonType) {
            case 1:
                loadCacheIndexList();
                break;
            case 2:
                loadTimeList();
                break;
            case 3:
                loadChannelList();
                break;
            case 4:
                loadTagList();
                break;
            default:
                loadGameList();
                break;
        }
    }

    private void loadChannelList() {
        // Requests a column's page by channelId and pageIndex. For buttonType 3 the channel id is
        // the column id.
        ColumnInfoListScene scene = new ColumnInfoListScene(channel.channelId, pageIndex);
        scene.setOnNetEndListener(new OnNetEndListener(
        ) {
            @Override
            public void onNetEnd(final int type, final int errCode, final String errMsg, final JSONObject responseJson, Object data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        InformationFragment.this.onNetResult(type, errCode, responseJson, errMsg);

                    }
                });
            }
        });
        NetSceneQueue.getInstance().submit(scene);
    }

    /**
     * Pages by time, not page number. The first page uses the current time plus a stored offset
     * from preferences, and later pages use the last row's release time.
     */
    private void loadTimeList() {
        ensureCommentConfig();


        long time = System.currentTimeMillis();
        long timeStamp = AppPrefs.getInstance().getLong("long_time_stamp");
        time = time + timeStamp;
        // pageIndex above 1 means a scroll-end page, so the cursor moves to the oldest row shown.
        // If the time fails to parse, the now-plus-offset value is kept.
        if (infoList != null && infoList.size() > 0 && pageIndex > 1) {
            String timeStr = infoList.get(infoList.size() - 1).f_releaseTime;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = sdf.parse(timeStr);
                time = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Integer division turns milliseconds into seconds, dropping the remainder; for example,
        // 12,345,678 ms becomes 12,345.
        time = time / 1000;

        TimeListScene scene = new TimeListScene(roleId, time);
        scene.setOnNetEndListener(new OnNetEndListener(
        ) {
            @Override
            public void onNetEnd(final int type, final int errCode, final String errMsg, final JSONObject responseJson, Object data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        InformationFragment.this.onNetResult(type, errCode, responseJson, errMsg);

                    }
                });
            }
        });
        NetSceneQueue.getInstance().submit(scene);
    }

    private void loadGameList() {
        // Pages the game's channel list by pageIndex. The stats values go along with the request.
        InformationListScene scene = new InformationListScene(currentGame.f_gameId, channel.channelId, pageIndex, position1, position2, eventId);
        scene.setOnNetEndListener(new OnNetEndListener(
        ) {
            @Override
            public void onNetEnd(final int type, final int errCode, final String errMsg, final JSONObject responseJson, Object data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        InformationFragment.this.onNetResult(type, errCode, responseJson, errMsg);

                    }
                });
            }
        });
        NetSceneQueue.getInstance().submit(scene);
    }

    private void loadCacheIndexList() {
        ensureCommentConfig();
        // lastIndex is the server's cursor, not a page number, so pageIndex has no effect on this
        // scene.
        LastIndexScene scene = new LastIndexScene(lastIndex);
        scene.setOnNetEndListener(new OnNetEndListener(
        ) {
            @Override
            public void onNetEnd(final int type, final int errCode, final String errMsg, final JSONObject responseJson, Object data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (type == 0 && errCode == 0) {
                            try {
                                if (responseJson != null) {
                                    JSONObject dataJson = responseJson.optJSONObject("data");
                                    // The cursor is read before onNetResult, because
                                    // handleListResponse skips the totalPages check for buttonType
                                    // 1 and leaves noMoreData as set here. A missing "data" object
                                    // throws, is caught, and keeps the old cursor.
                                    lastIndex = dataJson.optInt("lastIndex");
                                    noMoreData = lastIndex == 0;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        InformationFragment.this.onNetResult(type, errCode, responseJson, errMsg);

                    }
                });
            }
        });
        NetSceneQueue.getInstance().submit(scene);
    }

    private void loadTagList() {
        ensureCommentConfig();
        try {
            // The tag is read from channel.param only once. When channel.param is not valid JSON,
            // the exception is caught and no scene is submitted.
            if (TextUtils.isEmpty(tagId)) {
                JSONObject tag = new JSONObject(channel.param);
                tagId = tag.optString("tagId");
                infoId = JsonUtils.getLong(tag, "iInfoId");
            }

            TagInfoScene scene = new TagInfoScene(infoId, tagId, pageIndex);
            scene.setOnNetEndListener(new OnNetEndListener(
            ) {
                @Override
                public void onNetEnd(final int type, final int errCode, final String errMsg, final JSONObject responseJson, Object data) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            InformationFragment.this.onNetResult(type, errCode, responseJson, errMsg);

                        }
                    });
                }
            });
            NetSceneQueue.getInstance().submit(scene);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void ensureCommentConfig() {

        boolean isEmpty = TextUtils.isEmpty(commentDomain);
        try {
            if (isEmpty) {
                JSONObject json = new JSONObject(currentGame.f_param);
                commentSource = json.optInt("commentSource");
                commentDomain = json.optString("commentDomain");
                if (!TextUtils.isEmpty(commentDomain) && !commentDomain.startsWith("http://") && !commentDomain.startsWith("https://")) {
                    commentDomain = "http://" + commentDomain;
                }
                AppPrefs.getInstance().putInt("comment_source_value", commentSource);
                AppPrefs.getInstance().putString("comment_read_domain", commentDomain);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages stored rows 10 at a time, ordered by ascending f_id and offset by the rows already
     * shown. With 25 rows shown it reads rows 25 to 34. The filter matches the channel type and
     * keys used when rows were saved: column id for 3, role id for 2.
     */
    private void loadCachedInfos() {
        List<InformationBean> temp = null;
        switch (channel.buttonType) {
            case 1:
                temp = InfoCacheStorage.getInstance().getInfos("f_gameId = ? AND f_channelId = ? AND f_channelType = ? ", new String[]{currentGame.f_gameId + "", channel.channelId + "", "" + 1}, infoList.size(), 10, "f_id ASC");
                break;
            case 2:
                temp = InfoCacheStorage.getInstance().getInfos("f_gameId = ? AND f_channelId = ? AND f_channelType = ? AND f_roleId = ?", new String[]{currentGame.f_gameId + "", channel.channelId + "", "2", roleId + ""}, infoList.size(), 10, "f_id ASC");
                break;
            case 3:
                temp = InfoCacheStorage.getInstance().getInfos("f_gameId = ? AND f_belongToColumnId = ? AND f_channelType = ? ", new String[]{currentGame.f_gameId + "", channel.channelId + "", "" + 3}, infoList.size(), 10, "f_id ASC");
                break;
            default:
                temp = InfoCacheStorage.getInstance().getInfos("f_gameId = ? AND f_channelId = ? AND f_channelType = ? ", new String[]{currentGame.f_gameId + "", channel.channelId + "", "" + 0}, infoList.size(), 10, "f_id ASC");
                break;
        }

        // An empty read ends cache paging by setting noMoreData. The list and adapter are left
        // untouched.
        if (temp == null || temp.size() == 0) {
            noMoreData = true;
            return;
        }

        infoList.addAll(temp);

        infoAdapter.notifyDataSetChanged();
        footerView.setVisibility(View.GONE);

    }


    /**
     * Asks for comment counts for the given article ids on the background queue. Only a successful
     * result is applied, and a failure leaves the counts as they are.
     */
    private void requestCommentCounts(List<String> articleIds) {
        if (articleIds.size() < 1)
            return;
        CommentCountScene scene = new CommentCountScene(articleIds, commentSource, commentDomain);
        scene.setOnNetEndListener(new OnNetEndListener(
        ) {
            @Override
            public void onNetEnd(final int type, final int errCode, String errMsg, final JSONObject responseJson, Object data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (type == 0 && errCode == 0) {
                            applyCommentCounts(responseJson);
                        }

                    }
                });
            }
        });
        NetSceneQueue.getInstance().submitBackground(scene);
    }

    /**
     * Single entry point for every list scene's result, running on the handler. It clears loading
     * first, so the scroll listener can page again whatever the outcome.
     */
    private void onNetResult(int type, int errCode, JSONObject responseJson, String errMsg) {
        hideProgress();

        loading = false;

        if (type == 0 && errCode == 0) {
            handleListResponse(responseJson);
        } else {
            onRequestFailed(errCode, errMsg);
        }

        if (!dataLoaded) {
            // Stops the refresh spinner after the result has been handled.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 500);
        } else {
            refreshLayout.setRefreshing(false);
        }

    }

    /**
     * Merges one successful page. On the first load or a refresh it replaces the rows, banners,
     * league sections and ad. Otherwise it appends rows. It then saves the new rows to the cache,
     * starts a comment-count request and updates the empty state.
     */
    synchronized private void handleListResponse(JSONObject responseJson) {
        // reloading is true only for a scroll-end page after earlier data. It becomes
        // saveListToCache's forceCache, which selects append-style id assignment.
        boolean reloading = dataLoaded && !pendingRefresh;
        boolean firstLoad = false;
        if (!dataLoaded) {
            firstLoad = true;
        }
        //设置已经加载了数据的标记
        dataLoaded = true;

        retryCount = 0;
        footerView.setVisibility(View.GONE);
        JSONObject data = responseJson.optJSONObject("data");
        // A response without "data" changes no rows, but it still counts as loaded, so the empty
        // state can appear.
        if (data == null) {
            updateEmptyView();
            return;
        }

        if (channel.buttonType != 1) {
            // If either value is missing it defaults to -1, so -1 >= -1 sets noMoreData. For
            // example, currPage 2 of totalPages 5 allows more paging, and 5 of 5 stops it.
            int totalPage = data.optInt("totalPages", -1);
            int currentPage = data.optInt("currPage", -1);
            noMoreData = currentPage >= totalPage;
        }

        if (firstLoad || pendingRefresh) {
            // Banners are copied into a new array and kept as a string on channel, which
            // saveArguments serializes, so they survive a view rebuild. An empty or missing array
            // clears them and hides the banner header.
            JSONArray bannerArray = data.optJSONArray("banners");
            if (bannerArray != null && bannerArray.length() > 0) {
                JSONArray temp = new JSONArray();
                for (int i = 0, len = bannerArray.length(); i < len; i++) {
                    JSONObject jsonObject = bannerArray.optJSONObject(i);
                    temp.put(jsonObject);
                }
                channel.banners = temp.toString();
            } else {
                channel.banners = null;
            }
            bindBanners();
        }

        JSONArray array = data.optJSONArray("list");
        if (array != null && array.length() > 0) {

            // Old rows are cleared only when the new list is non-empty. A first load or refresh
            // that returns no rows keeps what was shown, and pendingRefresh stays set until a
            // later non-empty response.
            if (firstLoad || pendingRefresh) {
                infoList.clear();
                infoMap.clear();
            }

            List<InformationBean> temp = new ArrayList<>();
            List<String> articleIds = new ArrayList<>();
            for (int i = 0, len = array.length(); i < len; i++) {
                JSONObject item = array.optJSONObject(i);
                //获取评论id
                String articleId = item.optString("iCmtAticleId");
                //评论类型
                int cmtTypeId = item.optInt("iCmtType");
                int isRedirect = item.optInt("sIsRedirect", -1);
                //资讯id
                long iInfoId = item.optLong("iInfoId", -1);
                InformationBean bean = new InformationBean(item);
                bean.f_type = InformationItem.getItemType(channel.type, bean.f_infoType);

                //评论类型为1 并且不是重定向的数据
                if (cmtTypeId == 1 && isRedirect != 1) {
                    // Only rows whose f_isNew is 0 need live counts, and this happens before the
                    // buttonType 1 title filter below, so rows that filter drops may still be
                    // counted.
                    if (bean.f_isNew == 0)
                        articleIds.add(articleId);
                }

                // 收藏频道跳过缺少 sTitle 的条目
                if (channel.buttonType == 1 && !item.has("sTitle")) {
                    continue;
                }
                if (channel.buttonType == 1) {
                    bean.f_isCollected = 1;
                }
                // Column rows are keyed by column id with channel id 0, and all others the
                // reverse. getInfoChannelId and getColumnIdForQuery build the same pair for cache
                // queries.
                if (channel.buttonType == 3) {
                    bean.f_belongToColumnId = channel.channelId;
                    bean.f_channelId = 0;
                } else {
                    bean.f_belongToColumnId = 0;
                    bean.f_channelId = channel.channelId;
                }
                bean.f_gameId = currentGame.f_gameId;
                bean.f_channelType = channel.buttonType;
                bean.f_roleId = roleId;
                // Starts with the stored comment count so the row is not blank until the count
                // request returns.
                if (bean.f_isNew == 0) {
                    InformationBean tmpBean = InfoCacheStorage.getInstance().getItemByInfoId(iInfoId, channel.buttonType, bean.f_isNew);
                    if (tmpBean != null) {
                        bean.f_commentNum = tmpBean.f_commentNum;
                    }
                }

                temp.add(bean);
                infoMap.put(articleId, bean);
            }

            // A first load or refresh deletes this channel's stored rows before saving the new
            // ones, so the cache then holds only the fresh first page. For buttonType 2 the delete
            // is limited to the current role.
            if (pendingRefresh || firstLoad) {
                // 下拉刷新或首次加载
                if (pendingRefresh) {
                    showTipMessage("(づ￣ 3￣)づ已刷新！");
                }

                pendingRefresh = false;
                cacheEnabled = false;
                if (channel.buttonType == 2) {
                    InfoCacheStorage.getInstance().deleteAllByRoleId(currentGame.f_gameId, getInfoChannelId(channel), roleId, getColumnIdForQuery(channel));

                } else {
                    InfoCacheStorage.getInstance().deleteAll(currentGame.f_gameId, getInfoChannelId(channel), getColumnIdForQuery(channel));

                }

            }
            // The new rows are appended after the clear above, so a refresh shows only the new
            // page.
            infoList.addAll(temp);
            infoAdapter.notifyDataSetChanged();
            if (articleIds.size() > 0) {
                requestCommentCounts(articleIds);
            }
            if (channel.cache) {
                // Only cache-enabled channels save rows. Each saved bean gets the f_id that orders
                // it for loadCachedInfos.
                saveListToCache(temp, reloading);
            }
        }


        // League sections and the ad are tied to the first page, so later pages leave them alone.
        if (firstLoad || pendingRefresh) {
            JSONArray events = data.optJSONArray("events");
            bindLeagueSections(events);

            JSONArray adList = data.optJSONArray("ads");
            bindAdBanner(adList);
        }

        updateEmptyView();


    }

    /**
     * Gives each new bean an f_id and writes it. loadCachedInfos reads in ascending f_id, so the
     * ids place a batch among stored rows. Batches in front get ids just below maxAnchor, the f_id
     * of getNewestItem. Appended batches get ids just above minAnchor, the f_id of getOldestItem.
     * Where a stored window lines up with the batch, the batch reuses that window's ids.
     */
    synchronized private void saveListToCache(List<InformationBean> temp, boolean forceCache) {
        if (temp == null || temp.size() == 0) {
            return;
        }
        //保存数据到缓存表
        InfoCacheStorage infoCacheStorage = InfoCacheStorage.getInstance();
        long minAnchor = 0;
        InformationBean infoBean = infoCacheStorage.getOldestItem();
        if (infoBean != null)
            minAnchor = infoBean.f_id;
        long maxAnchor = 0;
        infoBean = infoCacheStorage.getNewestItem();
        if (infoBean != null)
            maxAnchor = infoBean.f_id;
        boolean deleteFlag, cache;
        deleteFlag = cache = false;
        // offset is where this batch starts in the shown list, clamped to 0. For example, 30 rows
        // shown after adding 10 gives offset 20, so the stored window compared is rows 20 to 29.
        int addCount = temp.size(), offset = infoList.size() - addCount;
        if (offset < 0) {
            offset = 0;
        }
        cache = infoCacheStorage.hasCache(currentGame.f_gameId, getInfoChannelId(channel), getColumnIdForQuery(channel));
        List<InformationBean> list = infoCacheStorage.getNewestInfosByGame(currentGame.f_gameId, getInfoChannelId(channel), getColumnIdForQuery(channel), offset, addCount);
        int count = 0;
        if (list != null) {
            count = list.size();
        }

        // When the newest stored f_id is below 100000, including 0 when nothing is stored, it
        // calls deleteCache(maxAnchor, 200000). If rows were deleted and minAnchor is at least
        // 10000000, maxAnchor becomes 200000. Otherwise both anchors reset to 10000000 and all
        // rows are removed. With an empty store the result is both anchors at 10000000.
        if (maxAnchor < 100000) {
            //最新缓存的座位过小，执行缓存清理
            if (infoCacheStorage.deleteCache(maxAnchor, 200000) > 0) {
                if (minAnchor >= 10000000) {
                    maxAnchor = 200000;
                } else {
                    minAnchor = maxAnchor = 10000000;
                    infoCacheStorage.delAll();
                }

            } else {
                minAnchor = maxAnchor = 10000000;
                infoCacheStorage.delAll();
            }

            deleteFlag = true;
        }

        // When the oldest stored f_id exceeds 20000000, it calls deleteCache(19900000, 20000000)
        // and, if rows were deleted, moves minAnchor down to 19900000.
        if (minAnchor > 20000000) {
            //最旧缓存的座位过大，清理尾部缓存
            if (infoCacheStorage.deleteCache(19900000, 20000000) > 0) {
                minAnchor = 19900000;
            }
            deleteFlag = true;
        }

        //清理过缓存后重新获取缓存座位
        if (deleteFlag) {
            cache = infoCacheStorage.hasCache(currentGame.f_gameId, getInfoChannelId(channel), getColumnIdForQuery(channel));
            list = infoCacheStorage.getNewestInfosByGame(currentGame.f_gameId, getInfoChannelId(channel), getColumnIdForQuery(channel), infoList.size() - addCount, addCount);
            count = 0;
            if (list != null) {
                count = list.size();
            }
        }

        // With nothing stored for this channel, the batch takes ids just below maxAnchor in order.
        // For example, maxAnchor 10000000 and 3 rows gives 9999997, 9999998 and 9999999.
        if (!cache) {
            //缓存为空，直接排在最新缓存之前
            for (int i = 0, len = temp.size(); i < len; i++) {
                InformationBean bean = temp.get(i);
                bean.f_id = maxAnchor - addCount + i;
            }
            infoCacheStorage.addList(temp);
        } else {
            // First load or refresh. It looks for the stored window's first infoId inside the
            // batch, so rows before that match go in front of the stored rows and the rest reuse
            // the window's ids.
            if (!forceCache) {
                long headInfoId = list.get(0).f_infoId;
                int infoIdIndex = 0;
                long anchor = 0;
                for (int i = 0; i < addCount; i++) {
                    if (headInfoId == temp.get(i).f_infoId) {
                        infoIdIndex = i;
                        anchor = list.get(0).f_id;
                        break;
                    }
                }
                // No batch row matches the window head, so the whole batch goes just below
                // maxAnchor, as in the empty-store case, but with add-or-update.
                if (anchor == 0) {
                    //数据库中没有任何infoId匹配的记录
                    for (int i = 0, len = temp.size(); i < len; i++) {
                        InformationBean bean = temp.get(i);
                        bean.f_id = maxAnchor - addCount + i;
                    }
                    infoCacheStorage.addOrUpdateList(temp);
                } else {

                    // For example, the batch infoIds are A, B, C, D and the window starts at C, so
                    // infoIdIndex is 2. A and B get maxAnchor-2 and maxAnchor-1. If the window has
                    // at least 2 rows, C and D take the window's first two ids.
                    if (count >= addCount - infoIdIndex) {
                        //数据库中匹配及后续的记录足够覆盖本次数据
                        int index = 0;
                        for (int i = 0; i < addCount; i++) {
                            InformationBean bean = temp.get(i);
                            if (i < infoIdIndex) {
                                bean.f_id = maxAnchor - infoIdIndex + i;
                            } else {
                                bean.f_id = list.get(index++).f_id;
                            }
                        }
                        infoCacheStorage.addOrUpdateList(temp);
                    } else {
                        //数据库记录不足以覆盖本次数据
                        int headIndex = infoIdIndex;
                        for (int i = 0; i < count; i++) {
                            InformationBean bean = temp.get(headIndex);
                            bean.f_id = list.get(i).f_id;
                            headIndex++;
                        }
                        for (int i = 0; i < infoIdIndex; i++) {
                            InformationBean bean = temp.get(i);
                            bean.f_id = maxAnchor - infoIdIndex + i;
                        }
                        for (int i = headIndex; i < addCount; i++) {
                            InformationBean bean = temp.get(i);
                            bean.f_id = i + minAnchor - headIndex + 1;
                        }
                        infoCacheStorage.addOrUpdateList(temp);
                    }
                }

            } else {
                //上拉加载，追加缓存
                if (count >= addCount) {
                    //数据库已足以覆盖本波
                    for (int i = 0; i < addCount; i++) {
                        InformationBean bean = temp.get(i);
                        bean.f_id = list.get(i).f_id;
                    }

                } else {
                    //数据库不足以覆盖本波，其余排在最旧缓存之后
                    int i = 0;
                    for (; i < count; i++) {
                        InformationBean bean = temp.get(i);
                        bean.f_id = list.get(i).f_id;
                    }
                    // Rows past the stored window follow the oldest row. For example, count 4 and
                    // addCount 10 give rows 4 to 9 the ids minAnchor+1 to minAnchor+6.
                    for (; i < addCount; i++) {
                        InformationBean bean = temp.get(i);
                        bean.f_id = i + minAnchor - count + 1;
                    }
                }
                infoCacheStorage.addOrUpdateList(temp);
            }
        }
    }

    /**
     * Handles a failed list request. If nothing is shown yet, it silently retries twice with the
     * same page and cursor, then shows the error view with a retry button. With rows shown it
     * rolls back pageIndex and keeps the content.
     */
    synchronized private void onRequestFailed(int errCode, String errMsg) {
        if (!dataLoaded) {
            //首次加载失败，开启缓存允许启动
            cacheEnabled = true;
        }

        if (pendingRefresh) {
            showTipMessage("刷新失败，请稍候重试");
            pendingRefresh = false;
        }
        dataLoaded = true;
        footerView.setVisibility(View.GONE);
        // retryCount resets only on success. So after two silent retries, each further failure
        // while empty goes straight to the error view, including those from its retry click.
        if (retryCount < RETRY_COUNT && infoList.size() == 0) {
            retryCount++;
            requestInfoList();
        } else if (infoList.size() == 0) {
            tipsController.showError(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pageIndex = 1;
                    lastIndex = 0;
                    requestInfoList();
                    tipsController.showLoading();
                }
            });
        } else {
            if (pageIndex > 1) {
                pageIndex--;
            }
            tipsController.showContent();
        }

    }

    /**
     * Does nothing until initHeaders has built the league views. A missing or empty events array
     * hides the section. Otherwise the shared list is refilled and the adapter notified. Entries
     * that are not objects are skipped.
     */
    private void bindLeagueSections(JSONArray events) {
        if (leagueHeaderView == null || leagueAdapter == null || leagueRecyclerView == null)
            return;

        if (events != null && events.length() > 0) {
            leagueHeaderView.setVisibility(View.VISIBLE);
            leagueRecyclerView.setVisibility(View.VISIBLE);
            leagueSections.clear();

            int count = events.length();
            // A single event gets extra bottom padding. initHeaders applies the same padding if
            // the list already holds one section.
            if (count == 1) {
                // 只有一个赛事时，加大底部边距
                leagueRecyclerView.setPadding(0, 0, 0, (int) AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.league_one_section_padding_bottom));
            }

            for (int i = 0, len = events.length(); i < len; i++) {
                JSONObject leagueItem = events.optJSONObject(i);
                if (leagueItem != null) {
                    LeagueMatch match = new LeagueMatch(leagueItem);
                    leagueSections.add(match);
                }
            }
            leagueAdapter.notifyDataSetChanged();
        } else {
            leagueHeaderView.setVisibility(View.GONE);
            leagueRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the first ad. Its JSON goes into a tag for onClick, and its icon URL into another
     * tag, so a late image load can be matched against the current ad.
     */
    private void bindAdBanner(JSONArray array) {
        if (adHeaderView == null) {
            return;
        }

        if (array != null && array.length() > 0) {
            final JSONObject jsonObject = array.optJSONObject(0);
            if (jsonObject == null) {
                adHeaderView.setVisibility(View.GONE);
                return;
            }
            adArray = array;
            adHeaderView.setVisibility(View.VISIBLE);
            String url = jsonObject.optString("icon");
            adImageView.setTag(R.id.ad_enter_tag, jsonObject);
            adImageView.setTag(R.id.ad_bg_url, url);
            adImageView.setOnClickListener(this);

            MyImageLoader.getInstance().loadImage(url, ImageOptions.adOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String getUrl, View view, Bitmap bitmap) {
                    // Loads can finish out of order. A bitmap is applied only when its URL equals
                    // the one last tagged, so an older ad cannot replace a newer one.
                    Object object = adImageView.getTag(R.id.ad_bg_url);
                    if (!TextUtils.isEmpty(getUrl) && object != null && object instanceof String && TextUtils.equals(getUrl, (String) object)) {
                        if (bitmap != null) {
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            ViewGroup.LayoutParams layoutParams = adImageView.getLayoutParams();
                            if (layoutParams != null) {
                                // The image fills the screen width and keeps its aspect ratio. For
                                // example, a 540x200 bitmap on a 1080-wide screen gets a height of
                                // 1080*200/540 = 400.
                                width = ImageOptions.getScreenWidth(AppInitializer.getInstance().getContext());
                                height = width * height / bitmap.getWidth();
                                layoutParams.width = width;
                                layoutParams.height = height;
                                adImageView.setLayoutParams(layoutParams);
                                adImageView.setImageBitmap(bitmap);
                            }
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

        } else {
            adHeaderView.setVisibility(View.GONE);
        }
    }

    /**
     * Applies counts only when the body's own errCode is 0. Each "targetid" is looked up in
     * infoMap, which holds the article ids from the last parsed pages. A missing "commentnum"
     * becomes -1. Stored rows are updated only for cache-enabled channels.
     */
    @SuppressLint("UseSparseArrays")
    private void applyCommentCounts(JSONObject countObject) {
        if (countObject != null &&
                countObject.optInt("errCode", -1) == 0) {
            JSONArray countArray = countObject.optJSONArray("data");
            if (countArray != null &&
                    countArray.length() > 0) {
                for (int i = 0, len = countArray.length(); i < len; i++) {
                    JSONObject item = countArray.optJSONObject(i);
                    String token = item.optString("targetid");
                    int commentNum = item.optInt("commentnum", -1);
                    InformationBean bean = infoMap.get(token);
                    if (bean != null) {
                        bean.f_commentNum = commentNum;
                        if (channel.cache) {
                            InfoCacheStorage.getInstance().update(bean);
                        }
                    }

                }
                infoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Called by the swipe layout. The network check and state reset happen in
        // reloadFromServer.
        reloadFromServer();
    }


    // 空状态是 显示空状态view，否则隐藏空状态view
    private void updateEmptyView() {
        // Any rows hide the empty view. Otherwise, once a result has been handled, the empty view
        // either sits below the banner or column header at wrap height, or fills the area. Before
        // the first result, an empty list leaves the current state, usually loading, as it is.
        if (infoList.size() > 0) {
            tipsController.showContent();
            noItemView.setVisibility(View.GONE);
        } else if (((bannerItems != null && bannerItems.size() > 0) ||
                (columnInfo != null && columnHeaderView != null)) && dataLoaded) {
            int margin = 0;
            if (bannerItems != null && bannerItems.size() > 0) {
                margin = (int) AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.information_empty_margin_top);
            } else if (columnInfo != null && columnHeaderView != null) {
                margin = (int) AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.information_column_header_height);
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) noItemView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Margins are reset only when they differ, to avoid changing the layout params when
            // nothing moved.
            if (params.topMargin != margin) {
                params.setMargins(0, margin, 0, 0);
            }
            noItemView.setLayoutParams(params);
            noItemView.setVisibility(View.VISIBLE);
            tipsController.showContent();
        } else if (dataLoaded) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) noItemView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (params.topMargin != 0) {
                params.setMargins(0, 0, 0, 0);
            }
            noItemView.setLayoutParams(params);
            noItemView.setVisibility(View.VISIBLE);
            tipsController.showContent();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll runs only with more than one banner item. bindBanners keeps a single banner
        // still.
        if (bannerItems != null && bannerItems.size() > 1) {
            if (bannerPager != null)
                bannerPager.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerItems != null && bannerItems.size() > 1) {
            if (bannerPager != null)
                bannerPager.stopAutoScroll();
        }
    }

    @Override
    public void onDestroy() {

        // Other instances showing the same column get its final subscribe state through their
        // ON_COLUMNINFO_CHANGE handler.
        if (columnInfo != null) {
            EventCenter.getInstance().post(EventId.ON_COLUMNINFO_CHANGE, columnInfo);
        }
        if (columnToast != null)
            columnToast.cancel();
        super.onDestroy();
        StatReporter.reportPageExit(eventId);
        //上报本频道资讯的曝光数据
        List<InformationBean> reportList = InfoCacheStorage.getInstance().getReportingData(currentGame.f_gameId, getInfoChannelId(channel), getColumnIdForQuery(channel));
        if (reportList != null && reportList.size() > 0) {
            JSONArray infos = new JSONArray();
            for (InformationBean bean : reportList) {
                JSONObject object = new JSONObject();
                try {
                    object.put("iInfoId", bean.f_infoId);
                    object.put("iTitle", bean.f_title);
                    object.put("type", bean.f_isVideo);
                    object.put("iRecommendedID", bean.f_recommendedId);
                    object.put("iRecommendedAlgID", bean.f_recommendedAlgId);
                    infos.put(object);
                    // The flag is set only after every field was put, so a row that throws stays
                    // unreported in storage.
                    bean.f_reported = 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (infos.length() > 0) {
                StatReporter.reportInfoExposure(infos.toString(), eventId, modId, position1, position2, channel.channelId);

                //数据库回填
                InfoCacheStorage.getInstance().updateList(reportList, false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters every event listener and stops the banner so nothing calls into the dead
        // view. The argument save lets a rebuilt view restore channel, stats values and column.
        eventCenter.unregisterAll();
        if (bannerPager != null)
            bannerPager.stopAutoScroll();
        saveArguments();
        super.onDestroyView();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        saveArguments();
        super.onSaveInstanceState(outState);
    }

    /**
     * Writes into the fragment's own arguments, not outState, using the same keys loadArguments
     * reads. It assumes arguments were set, because getArguments is used without a null check.
     */
    private void saveArguments() {
        if (this.channel != null) {
            Bundle args = getArguments();
            args.putInt("modId", this.modId);
            args.putInt("eventId", this.eventId);
            args.putSerializable("channel", this.channel);
            args.putInt("pos1", this.position1);
            args.putInt("pos2", this.position2);
            args.putLong("roleId", this.roleId);
            args.putSerializable("columninfo", this.columnInfo);
        }
    }

    /**
     * columnInfo is always replaced from the arguments. The other fields are taken only while
     * channel is still null, so a channel given through setChannel keeps modId, eventId, positions
     * and roleId at their current values.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            Channel channel = (Channel) args.get("channel");
            columnInfo = (ColumnInfo) args.get("columninfo");
            if (channel != null) {
                if (this.channel == null) {
                    this.channel = channel;
                    this.modId = args.getInt("modId");
                    this.eventId = args.getInt("eventId");
                    this.position1 = args.getInt("pos1");
                    this.position2 = args.getInt("pos2");
                    this.roleId = args.getLong("roleId");
                }
            }
        }

    }

    /**
     * Drops the tip in over 500 ms. When that ends, the drop-out starts after a 1500 ms offset and
     * runs 500 ms, hiding the tip at its end: about 2.5 s in all.
     */
    private void showTipMessage(String text) {
        if (getActivity() == null) {
            return;
        }
        refreshTipView.setVisibility(View.VISIBLE);
        refreshTipView.setText(text);
        final Animation dropIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.anim_drop_in_from_top);
        dropIn.setDuration(500);
        final Animation dropOut = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.anim_drop_out_over_top);
        dropOut.setDuration(500);
        dropOut.setStartOffset(1500);

        dropOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                refreshTipView.setVisibility(View.GONE);
            }
        });


        dropIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                refreshTipView.startAnimation(dropOut);
            }
        });
        refreshTipView.startAnimation(dropIn);

    }

    /**
     * Loading is driven by initViews and setUserVisibleHint rather than by this callback.
     */
    @Override
    public void onLazyLoad() {

    }

    /**
     * Must be called before onActivityCreated, or the arguments must hold a channel, because
     * initViews reads channel without a null check.
     */
    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    @Override
    public void eventProc(EventId id, Object object) {
        // Each event is handled independently. View work is moved onto the UI thread or the shared
        // handler, because the events may arrive on another thread.
        switch (id) {
            case ON_GAME_SELECT_CHANGED:
                GameItem currentGame = AccountMgr.getInstance().getCurrentGameInfo();
                // The skin is reapplied only when the newly selected game has the same id as the
                // captured game. Any other change returns without doing anything.
                if (currentGame == null || this.currentGame == null || currentGame.f_gameId != this.currentGame.f_gameId) {
                    return;
                }

                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            SkinManager.getInstance().applySkin(R.layout.information, getView());
                        }
                    });
                }
                break;
            case ON_CLOSE_INFORMATION_TAGS:
                activity = getActivity();
                if (activity != null) {
                    // Closes the host activity for tag channels (buttonType 4) opened outside
                    // MainActivity. In MainActivity the event is ignored.
                    if (!(activity instanceof MainActivity) && channel.buttonType == 4) {
                        activity.finish();
                    }
                }
                break;
            case ON_COLUMNINFO_CHANGE:
                if (object != null && object instanceof ColumnInfo) {
                    AppInitializer.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ColumnInfo temp = (ColumnInfo) object;
                            // Applies the subscribe state only to the same column, and only while
                            // the view and activity still exist.
                            if (getView() != null && getActivity() != null && columnInfo != null && columnInfo.f_columnId == temp.f_columnId) {
                                columnInfo.f_isSubscribed = temp.f_isSubscribed;
                                bindColumnHeader();
                            }
                        }
                    });
                }
                break;
            case ON_MAIN_ROLE_CHANGE:
                // Only job channels react. The new job data replaces channel.param, and the header
                // is rebound on the handler.
                if (!Channel.isDNFJob(channel.type)) {
                    return;
                }
                JobInfoScene jobInfoScene = new JobInfoScene();
                jobInfoScene.setOnNetEndListener(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(int type, int errCode, String errMsg, JSONObject responseJson, Object data) {
                        if (type == 0 && errCode == 0 && responseJson != null) {
                            channel.param = responseJson.optString("data");

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    bindJobHeader();
                                }
                            });

                        }

                    }
                });
                NetSceneQueue.getInstance().submit(jobInfoScene);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Clicks come from the league button and the ad image. The ad click is handled by the JSON
        // stored on the image's tag by bindAdBanner.
        switch (v.getId()) {
            case R.id.league_info_button:
                intent = new Intent(getActivity(), GameLeagueActivity.class);
                startActivity(intent);
                break;
            case R.id.ad_img_view:
                Object tag = v.getTag(R.id.ad_enter_tag);
                if (tag != null) {
                    ButtonInfo buttonInfo = new ButtonInfo(tag);
                    ButtonHandler.handleButtonClick(getActivity(), currentGame, buttonInfo);
                }
                break;
        }
    }

    /**
     * Appends every entry without clearing the list, so bindBanners calls it a second time to
     * double a two-item list.
     */
    private void addBannerItems(JSONArray array) {
        if (array == null || array.length() <= 0)
            return;
        for (int i = 0, len = array.length(); i < len; i++) {
            bannerItems.add(array.optJSONObject(i));
        }
    }


    /**
     * Rebuilds the banner list from channel.banners. Empty or unparsable banners hide the header
     * and stop auto-scroll. Exactly two items are doubled to four, and the adapter is told so.
     * Changing the count without that flag would change how many pages the pager shows.
     */
    private void bindBanners() {
        if (getActivity() == null || getView() == null) return;
        if (TextUtils.isEmpty(channel.banners)) {
            bannerPager.stopAutoScroll();
            bannerHeaderView.setVisibility(View.GONE);
            bannerPager.setVisibility(View.GONE);
            bannerIndicator.setVisibility(View.GONE);
        } else {
            JSONArray array = null;
            try {
                array = new JSONArray(channel.banners);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (array != null) {
                bannerItems.clear();
                addBannerItems(array);
                if (bannerItems.size() == 2) {
                    addBannerItems(array);
                    bannerAdapter.setDuplicated(true);
                } else {
                    bannerAdapter.setDuplicated(false);
                }
                bannerAdapter.notifyDataSetChanged();
                bannerIndicator.notifyDataSetChanged();
                // Before layout the indicator's width is 0, so it is measured with unspecified
                // specs to get a usable width for the adapter.
                int indicatorWidth = bannerIndicator.getWidth();
                if (indicatorWidth == 0) {
                    bannerIndicator.measure(0, 0);
                    indicatorWidth = bannerIndicator.getMeasuredWidth();
                }
                bannerAdapter.setIndicatorWidth(indicatorWidth);

            }

            if (bannerItems.size() < 1) {
                bannerPager.stopAutoScroll();
                bannerHeaderView.setVisibility(View.GONE);
                bannerPager.setVisibility(View.GONE);
                bannerIndicator.setVisibility(View.GONE);
            } else {
                bannerHeaderView.setVisibility(View.VISIBLE);
                bannerPager.setVisibility(View.VISIBLE);
                if (bannerItems.size() == 1) {
                    bannerIndicator.setVisibility(View.GONE);
                    bannerPager.stopAutoScroll();
                    bannerPager.setCurrentItem(0);
                } else {
                    bannerIndicator.setVisibility(View.VISIBLE);
                    bannerPager.startAutoScroll(5000);
                    // The start page is a multiple of the item count near the middle of 1000000,
                    // so swiping is possible in both directions. For example, 3 items give
                    // 1000000/3 = 333333, halved to 166666, times 3 = 499998.
                    int size = 1000000 / bannerItems.size();
                    bannerPager.setCurrentItem(size / 2 * bannerItems.size());
                }
            }

            LogUtil2.debug("banner", "handleBannerData finish");
        }
    }

    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    private void initHeaders() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        bannerHeaderView = LayoutInflater.from(context).inflate(R.layout.information_header_view, null);
        bannerPager = (AutoScrollViewPager) bannerHeaderView.findViewById(R.id.tgt_information_header_viewpager);
        bannerPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);
        bannerPager.setInterval(5000);
        bannerPager.setAutoScrollDurationFactor(3.0);
        bannerIndicator = (RectanglePageIndicator) bannerHeaderView.findViewById(R.id.tgt_information_header_indicator);


        Bundle bannerFragmentArgs = new Bundle();
        // Each banner page fragment receives these values through the shared Bundle. The event id
        // is offset by 27 from the channel's.
        bannerFragmentArgs.putInt("eventId", eventId + 27);
        bannerFragmentArgs.putInt("modId", modId);
        bannerFragmentArgs.putInt("pos1", position1);
        bannerFragmentArgs.putInt("pos2", position2);
        bannerFragmentArgs.putLong("channelId", channel.channelId);
        bannerAdapter = new BannerFragmentAdapter(getChildFragmentManager(), bannerItems, bannerFragmentArgs);
        bannerPager.setAdapter(bannerAdapter);
        bannerIndicator.setViewPager(bannerPager);
        // header占位
        ImageView header = new ImageView(getContext());
        // Adds an empty image view as a header above the banner.
        listView.addHeaderView(header, 1, true);

        // Pull-to-refresh is disabled while the banner is touched and enabled again on release or
        // cancel, so horizontal swipes do not start a refresh. Returning false lets the pager
        // handle the touch itself.
        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                refreshLayout.setEnabled(false);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        refreshLayout.setEnabled(true);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        listView.addHeaderView(bannerHeaderView);

        //联赛头信息
        leagueHeaderView = LayoutInflater.from(context).inflate(R.layout.information_league_header_view, null);


        leagueRecyclerView = (LeagueSectionRecyclerView) leagueHeaderView.findViewById(R.id.league_horizontal_listview);
        // The recycler is given the outer and inner pagers when the parent fragment's view and
        // activity are available, so its horizontal scroll can work inside them.
        Fragment parent = getParentFragment();
        if (parent != null && parent.getView() != null) {
            View v = parent.getView();
            ViewPager subPager = (ViewPager) v.findViewById(R.id.tgt_sub_information_viewpager);
            FragmentActivity mainPagerAdapter = parent.getActivity();
            if (mainPagerAdapter != null) {
                ViewPager mainPager = (ViewPager) mainPagerAdapter.findViewById(R.id.tgt_information_viewpager);
                leagueRecyclerView.setParentPagers(mainPager, subPager);
            }
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        leagueRecyclerView.setLayoutManager(linearLayoutManager);
        leagueAdapter = new LeagueListAdapter(getActivity(), getActivity(), leagueSections);
        if (leagueSections.size() == 1) {
            // 只有一个赛事时，加大底部边距
            leagueRecyclerView.setPadding(0, 0, 0, (int) AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.league_one_section_padding_bottom));
        }
        leagueRecyclerView.setAdapter(leagueAdapter);
        listView.addHeaderView(leagueHeaderView);

        //广告头
        adHeaderView = LayoutInflater.from(context).inflate(R.layout.information_ad_header_view, null);
        adImageView = (ImageView) adHeaderView.findViewById(R.id.ad_img_view);

        // On a rebuilt view, the ad from the last response is bound again before its header is
        // added.
        if (adArray != null) {
            bindAdBanner(adArray);
        }
        listView.addHeaderView(adHeaderView);
    }

    @SuppressLint("InflateParams")
    private void initRoleHeader() {
        // Job channels get a job header, and hero channels call initHeroHeader, whose body is
        // empty. Other types get no role header.
        if (Channel.isDNFJob(channel.type)) {
            addJobHeader();
        } else if (Channel.isHero(channel.type)) {
            initHeroHeader();
        }
    }

    private void initHeroHeader() {

    }

    @SuppressLint("InflateParams")
    private void addJobHeader() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        jobHeaderView = LayoutInflater.from(context).inflate(R.layout.info_header_job, null);
        listView.addHeaderView(jobHeaderView);

        bindJobHeader();
    }

    private void bindJobHeader() {
        try {
            Context context = getContext();
            if (context == null) {
                return;
            }
            // channel.param must be a JSON object. If parsing or binding throws, the header is
            // hidden and removed from the list.
            final JSONObject param = new JSONObject(channel.param);
            TextView roleJobText = (TextView) jobHeaderView.findViewById(R.id.tv_header_job);
            TextView preText = (TextView) jobHeaderView.findViewById(R.id.tv_header_desc);
            TextView afterText = (TextView) jobHeaderView.findViewById(R.id.tv_header_entry);
            ImageView roleJobIcon = (ImageView) jobHeaderView.findViewById(R.id.iv_header_job);
            roleJobText.setText(param.optString("roleJob"));
            preText.setText(param.optString("preText"));
            afterText.setText(param.optString("afterText"));
            ImageLoader.getInstance().displayImage(param.optString("roleIcon"), roleJobIcon);

            final Context finalContext = context;
            jobHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // On click, the job URL, a job-pattern flag and the job title are merged
                        // into "openParam". That is handed to ButtonHandler with a fixed type and
                        // class name, for the game selected at click time.
                        JSONObject openJson = new JSONObject(param.optString("openParam"));
                        openJson.put("iJobUrl", param.optString("jobUrl"));
                        openJson.put("iJobPattern", true);
                        openJson.put("title", param.optString("roleJob"));
                        ButtonInfo button = new ButtonInfo("{}");
                        button.params = openJson;
                        button.type = 10005;
                        button.className = "com.tencent.gamehelper.ui.league.LeagueActivity";
                        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                        ButtonHandler.handleButtonClick(finalContext, gameItem, button);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (jobHeaderView != null) {
                jobHeaderView.setVisibility(View.GONE);
                listView.removeHeaderView(jobHeaderView);
            }
        }
    }

    /**
     * Returns the channel id used as the info-channel key, or 0 for column channels (buttonType 3)
     * and for null.
     */
    private long getInfoChannelId(Channel channel) {
        return channel != null && channel.buttonType != 3 ? channel.channelId : 0;
    }

    /**
     * The complement of getInfoChannelId: the channel id for column channels, otherwise 0. For
     * example, a type 3 channel with id 42 queries with channel 0 and column 42.
     */
    private long getColumnIdForQuery(Channel channel) {
        return (channel != null && channel.buttonType == 3 ? channel.channelId : 0);
    }


}
