/*
 * Shows a paged, pull-to-refresh list of leagues and opens LeagueActivity for the chosen one.
 * initViews wires the PageListView, its adapter, the click and refresh listeners, and a
 * PageStateController that starts in the loading state. netCallback, called by the list after a
 * request, switches that controller to content or error. The refresh listener sets the refreshing
 * flag and netCallback reads and clears it, so a tip slides in only for results that follow a
 * pull. Both click paths pass the LeagueItem, a button id and the title as extras.
 */
package com.tencent.gamehelper.ui.league;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.ui.league.leaguemodel.LeagueItem;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.view.pagerlistview.PageListView;
import com.tencent.gamehelper.view.pagerlistview.PageLoadListener;

import org.json.JSONObject;

/**
 * 赛事
 */
public class GameLeagueFragment extends BaseContentFragment implements View.OnClickListener {

    private PageListView listView;
    private LeagueListAdapter listAdapter;
    // 下拉刷新
    private SwipeRefreshLayout refreshLayout;
    private PageStateController tipsHelper;
    // 刷新tips
    private TextView tipsView;
    // 根据下拉刷新过滤接口回调
    private boolean refreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with a null parent, so the root's layout parameters from XML are
        // not applied; the fragment manager attaches the returned view.
        View rootView = inflater.inflate(R.layout.fragment_league_list, null);
        // 创建和使用listview
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skinning runs here because getView() returns the root only once onCreateView has
        // returned.
        SkinManager.getInstance().applySkin(R.layout.information, getView());
    }

    /**
     * The error retry calls this again with getView(). That builds a new adapter, re-registers
     * every listener and goes back to the loading state.
     */
    public void initViews(View rootView) {
        View fragmentTitleView = rootView.findViewById(R.id.tgt_rolecard_title_view);
        SkinManager.getInstance().applyDrawable(fragmentTitleView, "base_title_bar_drawable_bg");

        listView = (PageListView) rootView.findViewById(R.id.league_info_listview);
        listView.init(getActivity());
        listAdapter = new LeagueListAdapter(getActivity());
        // The fragment is handed to the adapter. onClick below handles any clicked view whose tag
        // is a LeagueItem.
        listAdapter.setFragment(this);
        listView.setAdapter(listAdapter);
        // 响应Item的点击事件
        listView.setOnItemClickListener(itemClickListener);
        listView.setNetEndListener(netCallback);

        // 下拉刷新
        tipsView = (TextView) rootView.findViewById(R.id.tv_refresh_tips);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(refreshListener);
        // 返回上一层
        rootView.findViewById(R.id.back).setOnClickListener(this);
        // 创建一个帮助视图显示当前内容,加载中,网络错误等
        tipsHelper = new PageStateController(getActivity(), (LinearLayout) rootView.findViewById(R.id.tips_layout), refreshLayout);
        // The list stays in the loading state until netCallback reports a result.
        tipsHelper.showLoading();
    }

    /**
     * 網絡请求的回调
     */
    private OnNetEndListener netCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int requesttype, int errCode, String errMsg, JSONObject data, Object extra) {
            // Only request type 0 with error code 0 counts as success. Any other type, even with
            // code 0, takes the error branch.
            if (requesttype == 0 && errCode == 0) {  // 成功
                tipsHelper.showContent();
                if (refreshing) {
                    showTipsText(tipsView, "(づ￣ 3￣)づ已刷新！");
                }
            } else {  // 失败
                // A retry rebuilds the whole list through initViews rather than calling refresh.
                tipsHelper.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 点击进行网络请求(重新刷新)
                        initViews(getView());
                    }
                });
                if (refreshing) {
                    // Concatenating an empty string turns a null errMsg into the text "null".
                    showTipsText(tipsView, errMsg + "");
                }
            }
            // The flag is cleared after every callback, so a later page load that no pull started
            // shows no tip.
            refreshing = false;
        }
    };

    /**
     * Left empty; all setup happens in initViews, called from onCreateView.
     */
    @Override
    public void onLazyLoad() {

    }

    @Override
    public void onClick(View v) {
        // A view tagged with a LeagueItem always opens the league, whatever its id. Only views
        // without such a tag reach the back-button switch.
        Object obj = v.getTag();
        // 通过判断标志位来判断点击空间是否不可点击
        if (obj != null && obj instanceof LeagueItem) {
            LeagueItem leagueItem = (LeagueItem) obj;
            int viewId = v.getId();
            Intent intent = new Intent(getActivity(), LeagueActivity.class);
            intent.putExtra("league_item", leagueItem);
            // Here button_id is the id of the clicked view, while item clicks below send the
            // item's own buttonId.
            intent.putExtra("button_id", viewId);
            // LeagueActivity reads league_title in initTitle to label its title bar.
            intent.putExtra("league_title", leagueItem.title);
            getActivity().startActivity(intent);
        } else {
            switch (v.getId()) {
                // 返回上一层
                case R.id.back:
                    getActivity().finish();
                    break;

            }
        }

    }

    // ListItem的点击事件
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is taken from the adapter by position. The cast expects the list's adapter
            // to be a BaseAdapter that holds LeagueItem objects.
            LeagueItem leagueItem =((LeagueItem)((BaseAdapter)parent.getAdapter()).getItem(position));
            Intent intent = new Intent(getActivity(), LeagueActivity.class);
            intent.putExtra("league_item", leagueItem);
            intent.putExtra("button_id", leagueItem.buttonId);
            intent.putExtra("league_title", leagueItem.title);
            startActivity(intent);
        }
    };

    // 下拉刷新
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // 根据下拉过滤接口回调
            refreshing = true;
            // refreshing is set before refresh starts, so the callback for this load sees it.
            // onLoadFinished only stops the spinner.
            listView.refresh(new PageLoadListener() {
                @Override
                public void onLoadFinished() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    };

    /**
     * Returns early once the fragment is detached, because the animations are loaded through the
     * activity's application context.
     */
    protected void showTipsText(final TextView tipsText, String txt){
        if (getActivity() == null) {
            return;
        }
        tipsText.setVisibility(View.VISIBLE);
        tipsText.setText(txt);
        Animation inAnim = AnimationUtils.loadAnimation(getActivity()
                .getApplicationContext(), R.anim.anim_drop_in_from_top);
        // Timing: the drop-in runs from 0 to 500 ms. The drop-out starts when the drop-in ends,
        // waits its 1500 ms offset and runs 500 ms, so the text leaves about 2500 ms after the
        // call.
        inAnim.setDuration(500);
        final Animation outAnim = AnimationUtils.loadAnimation(getActivity()
                .getApplicationContext(), R.anim.anim_drop_out_over_top);
        outAnim.setDuration(500);
        outAnim.setStartOffset(1500);
        outAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The text is hidden once the drop-out ends, so it is ready for the next call.
                tipsText.setVisibility(View.GONE);
            }
        });
        inAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tipsText.startAnimation(outAnim);
            }
        });
        tipsText.startAnimation(inAnim);
    }
}
