/*
 * Lists the match schedule of a single league with paging and pull-to-refresh, backed by
 * LeagueChartV2Adapter. The league id is read from the menu_item argument in onCreateView before
 * initViews, because the adapter takes it in its constructor. After each request, netCallback
 * switches the PageStateController from loading to content or error. When the refreshing flag set
 * by a pull is on, it also slides in a tip through the inherited showTipText. A tap on a match's
 * main content opens live video chat or posts a league page change, depending on the match type.
 */
package com.tencent.gamehelper.ui.league;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.chat.LiveChatFragment;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.ui.league.leaguemodel.LeagueMatch;
import com.tencent.gamehelper.ui.league.leaguemodel.MenuInfo;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.view.pagerlistview.PageListView;
import com.tencent.gamehelper.view.pagerlistview.PageLoadListener;

import master.flame.danmaku.danmaku.util.ButtonHandler;

import org.json.JSONObject;

/**
 * 赛程表
 */
public class LeagueChartFragmentV2 extends LeagueContentFragment implements View.OnClickListener {
    // 下拉刷新
    private SwipeRefreshLayout refreshLayout;
    private PageListView listView;
    private LeagueChartV2Adapter adapter;
    private PageStateController tipsHelper;
    // 刷新tips
    private TextView tipsView;
    // 根据下拉刷新过滤接口回调
    private boolean refreshing = false;

    /**
     * Remains 0 if the arguments hold no MenuInfo.
     */
    private int leagueId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment manager attaches the returned view to the container, so attachToRoot is
        // false.
        View rootView = inflater.inflate(R.layout.fragment_league_chart, container, false);

        SkinManager.getInstance().applySkin(R.layout.information, rootView);

        // Has to precede initViews, since leagueId reaches the adapter only through its
        // constructor.
        isVisibleToUser();

        // 创建和使用listview
        initViews(rootView);
        return rootView;
    }

    /**
     * 从参数中读取赛事id
     */
    private void isVisibleToUser() {
        Bundle arguments = getArguments();
        // The menu_item argument is cast to MenuInfo, and its leagueId is narrowed to int.
        MenuInfo menuInfo = (MenuInfo) arguments.getSerializable("menu_item");
        if (menuInfo != null) {
            leagueId = (int)menuInfo.leagueId;
        }
    }

    /**
     * 创建和使用ListView
     */
    private void initViews(View rootView) {
        // The error retry hands in getView(), which is null after the view is destroyed, and this
        // guard then skips the rebuild.
        if (rootView == null) {
            return;
        }
        // 下拉刷新
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(refreshListener);
        listView = (PageListView) rootView.findViewById(R.id.league_chart_listview);
        tipsView = (TextView) rootView.findViewById(R.id.tv_refresh_tips);
        // 创建和使用ListView
        listView.init(getActivity());
        listView.setNetEndListener(netCallback);
        adapter = new LeagueChartV2Adapter(getActivity(), leagueId);
        adapter.setFragment(this);
        listView.setAdapter(adapter);
        View tipsLayout = rootView.findViewById(R.id.tips_layout);
        // The tips layout gets bottom padding equal to the league_main_content_height dimension,
        // read through the application context's resources.
        tipsLayout.setPadding(0,0,0,AppInitializer.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.league_main_content_height));
        // 创建一个帮助视图显示当前内容,加载中,网络错误等
        tipsHelper = new PageStateController(getActivity(),
                (LinearLayout) rootView.findViewById(R.id.tips_layout), refreshLayout);
        // The loading state stays until netCallback reports a result.
        tipsHelper.showLoading();
    }

    // 下拉刷新
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // 根据下拉过滤接口回调
            refreshing = true;
            // refreshing is raised before the refresh so that the callback for this load shows a
            // tip; onLoadFinished just stops the spinner.
            listView.refresh(new PageLoadListener() {
                @Override
                public void onLoadFinished() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Handled only for the match main content view whose tag is a LeagueMatch. Type 1
            // opens live chat, type 0 posts ON_LEAGUE_PAGE_CHANGE with the value 6, and other
            // types are ignored.
            case R.id.league_chart_main_content: {
                // 获取跳转视频播放的数据
                Object obj = v.getTag();
                if (obj != null && obj instanceof LeagueMatch) {
                    LeagueMatch match = (LeagueMatch) obj;
                    // 跳转到视频播放
                    if (match.type == 1) {
                        // A false result from the bound-role check ends the click without opening
                        // anything.
                        if (!ButtonHandler.isBindRole(AccountMgr.getInstance().getCurrentGameInfo(), getActivity())) {
                            return;
                        }
                        Role role = AccountMgr.getInstance().getCurrentRole();
                        // The current role's id goes with the match's channel and live ids, and
                        // the last argument is the literal "0".
                        LiveChatFragment.startLiveVideoChat(getContext(),new Intent(),match.channelId,match.liveId,role.f_roleId,"0");
                    } else if (match.type == 0) {
                        // 切换赛事页面
                        EventCenter.getInstance().post(EventId.ON_LEAGUE_PAGE_CHANGE, 6);
                    }
                }
                break;
            }
        }
    }

    /**
     * 網絡请求的回调
     */
    private OnNetEndListener netCallback = new OnNetEndListener() {

        @Override
        public void onNetEnd(int requesttype, int errCode, String errMsg, JSONObject data, Object extra) {
            // Only request type 0 together with error code 0 is a success. Every other combination
            // shows the error view with a retry.
            if (requesttype == 0 && errCode == 0) {  // 成功
                tipsHelper.showContent();
                if (refreshing) {
                    showTipText(tipsView, "(づ￣ 3￣)づ已刷新！");
                }
            } else {  // 失败
                // The retry runs initViews again, which creates a new adapter, re-registers the
                // listeners and shows loading.
                tipsHelper.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 点击进行网络请求
                        initViews(getView());
                    }
                });
                if (refreshing) {
                    // Appending "" makes a null errMsg appear as the text "null".
                    showTipText(tipsView, errMsg + "");
                }
            }
            // Cleared after every result, so only the first callback following a pull shows a tip.
            refreshing = false;
        }
    };


    @Override
    public View getListView() {
        // Finds the list in the current root view rather than reading the listView field. Returns
        // null before onCreateView has run or after the view is destroyed.
        View view = getView();
        if (view == null) {
            return null;
        } else {
            return view.findViewById(R.id.league_chart_listview);
        }
    }
}
