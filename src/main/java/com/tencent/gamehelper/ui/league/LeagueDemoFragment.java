/*
 * Placeholder content page that inflates the empty league layout and has nothing to load. A swipe
 * refresh stops its spinner at once, and getListView looks for league_info_listview; when that id
 * is absent, syncSlidingPanel does nothing.
 */
package com.tencent.gamehelper.ui.league;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.skin.SkinManager;

/**
 * 这是一个测试的fragment。全部内容都为空。
 */
public class LeagueDemoFragment extends LeagueContentFragment {


    private SwipeRefreshLayout   refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflating with a null parent means the layout's root layout parameters are not applied
        // from the XML.
        View view = inflater.inflate(R.layout.fragment_league_empty, null);
        SkinManager.getInstance().applySkin(R.layout.information, view);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            // There is no data to load, so the refresh indicator is cleared immediately.
            refreshLayout.setRefreshing(false);
        }
    };


    private void bindViews(View view)
    {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    public View getListView() {
        return getView() == null ? null : getView().findViewById(R.id.league_info_listview);
    }
}
