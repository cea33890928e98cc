/*
 * Shows a paginated league list page that is wired into the league's nested view pagers.
 * onCreateView reads leagueId from the "menu_item" argument and then calls bindViews. bindViews
 * finds the sub pager in the parent fragment's view and the top pager in the LeagueFragment's
 * view, then sets up swipe refresh, the PageListView with a LeagueCompeteAdapter, and a page-state
 * controller that starts in its loading state. When a network load ends, netListener switches that
 * controller to content or error. The refreshing flag, set by a swipe and cleared after every
 * network end, decides whether a result tip text is shown.
 */
package com.tencent.gamehelper.ui.league;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.ui.league.leaguemodel.MenuInfo;
import com.tencent.gamehelper.ui.league.leagueview.LeagueParentViewPager;
import com.tencent.gamehelper.ui.league.leagueview.LeagueSubViewPager;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.view.pagerlistview.PageListView;
import com.tencent.gamehelper.view.pagerlistview.PageLoadListener;

import org.json.JSONObject;

public class LeagueCompeteFragment extends LeagueContentFragment
{

    private LeagueParentViewPager   parentPager;
    private LeagueSubViewPager   subPager;

    private PageStateController tipsController;
    private TextView    tipsView;
    private SwipeRefreshLayout   refreshLayout;
    private PageListView listView;
    /**
     * Copied from the MenuInfo argument's leagueId and passed to the adapter; it stays 0 when that
     * argument is null.
     */
    private int leagueId;

    /**
     * True only between a swipe refresh and the next network end, so only swipe-triggered loads
     * show a tip text.
     */
    private boolean refreshing = false;

    private    OnNetEndListener netListener = new OnNetEndListener()
    {
        @Override
        public void onNetEnd(int flag, int errCode, String errMsg, JSONObject responseObject, Object extra)
        {
            // A load counts as successful only when both flag and errCode are zero.
            if (flag == 0 && errCode == 0) {
                tipsController.showContent();
                if(refreshing) {
                    showTipText(tipsView, "(づ￣ 3￣)づ已刷新！");
                }

            } else{
                tipsController.showError(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Retrying rebinds everything, which builds a fresh adapter and controller
                        // and shows the loading state again.
                        bindViews(getView());
                    }
                });
                if(refreshing) {
                    showTipText(tipsView, "" + errMsg);
                }
            }
            // Cleared after every result, so later page loads that were not started by a swipe
            // show no tip.
            refreshing = false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_league_compete, container, false);
        SkinManager.getInstance().applySkin(R.layout.information, view);
        // Must run before bindViews, because the adapter is constructed with leagueId.
        isVisibleToUser();
        bindViews(view);
        return view;
    }

    /**
     * Reads the "menu_item" argument, so getArguments must be non-null; leagueId is left unchanged
     * when the argument is null.
     */
    private void isVisibleToUser() {
        MenuInfo menuInfo = ((MenuInfo)(getArguments().getSerializable("menu_item")));
        if(menuInfo != null) {
            leagueId = (int) menuInfo.leagueId;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        
    }

    private SwipeRefreshLayout.OnRefreshListener  refreshListener = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            // Set before the load starts so netListener can tell that this result came from a
            // swipe.
            refreshing = true;
            //load data.
            //callback on complete.
            listView.refresh(new PageLoadListener()
            {
                @Override
                public void onLoadComplete()
                {
                    // The spinner is stopped on load completion, whether the request succeeded or
                    // failed.
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    };


    /**
     * 在listView 子项目点击时，暂时扩展使用。
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            //不由响应。
            //只是给PageListView扩展调用ListView的监听。
        }
    };
    /**
     * Binds when the page sits in a league's pager: under a sub menu page (the sub pager's
     * fragment, inside the LeagueFragment) or straight in the LeagueFragment's own pager.
     * Otherwise nothing is bound and every view field stays null.
     */
    private void bindViews(View view)
    {
        Fragment fragment = getParentFragment();
        if(fragment != null && fragment.getView() != null) {
            subPager = (LeagueSubViewPager) fragment.getView().findViewById(R.id.tgt_league_sub_viewpager);
            // A LeagueFragment parent is used directly; any other parent, such as a sub page, is
            // treated as sitting one level below it, so its own parent is used instead.
            Fragment _fragment = fragment instanceof LeagueFragment ? fragment : fragment.getParentFragment();
            if (_fragment != null && _fragment.getView() != null) {
                parentPager = (LeagueParentViewPager) _fragment.getView().findViewById(R.id.tgt_league_viewpager);
                // These views are bound only when both host views exist; otherwise refreshLayout,
                // listView and tipsController stay null.
                refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
                refreshLayout.setOnRefreshListener(refreshListener);
                listView = (PageListView) view.findViewById(R.id.league_compete_listview);
                listView.setActivity(getActivity());
                listView.setOnNetEndListener(netListener);
                LeagueCompeteAdapter adapter = new LeagueCompeteAdapter(getActivity(), leagueId);
                adapter.setViewPagers(parentPager, subPager);
                listView.setPageAdapter(adapter);
                listView.setOnItemClickListener(itemClickListener);

                //tips相关的绑定
                tipsView = (TextView) view.findViewById(R.id.tv_refresh_tips);

                // Bottom padding equal to league_main_content_height is applied to the tips
                // layout.
                view.findViewById(R.id.tips_layout).setPadding(0,0,0, AppInitializer.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.league_main_content_height));
                tipsController = new PageStateController(getActivity(),
                        (LinearLayout) view.findViewById(R.id.tips_layout), refreshLayout);
                // Stays in the loading state until netListener reports the first result.
                tipsController.showLoading();
            }
        }
    }

    @Override
    public View getListView() {
        // Looks the view up on every call instead of using the field, so it returns null before
        // the view exists or after it is destroyed.
        return getView() == null ? null : getView().findViewById(R.id.league_compete_listview);
    }
}
