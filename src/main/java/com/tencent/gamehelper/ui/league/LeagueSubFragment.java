/*
 * Puts the "menu_item" argument's sub menus in a pager of their own, one content page per sub
 * menu, with tab titles from the menu names. When a page becomes selected, the listener asks the
 * now-current content page to sync its sliding panel. getContentFragment finds that page through
 * the adapter.
 */
package com.tencent.gamehelper.ui.league;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.league.leaguemodel.MenuInfo;
import com.tencent.gamehelper.ui.league.leagueview.LeagueSubViewPager;
import com.tencent.gamehelper.view.pagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of a sub menu ("menu_item" argument): its sub menus' pages in a pager of their own,
 * under a tab strip.
 */
public class LeagueSubFragment extends LeagueBaseFragment {
    private LeagueSubViewPager viewPager;
    private SubPagerAdapter pagerAdapter;
    /**
     * Starts empty so the adapter counts 0 pages when the argument carries no menu; otherwise it
     * is replaced by the menu's own list.
     */
    private List<MenuInfo> subMenus = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_league_sub, container, false);
        MenuInfo menuInfo = (MenuInfo) getArguments().getSerializable("menu_item");
        if (menuInfo != null) {
            subMenus = menuInfo.subMenus;
        }
        viewPager = (LeagueSubViewPager) view.findViewById(R.id.tgt_league_sub_viewpager);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        pagerAdapter = new SubPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        TabPageIndicator indicator = (TabPageIndicator) view.findViewById(R.id.tgt_league_sub_indicator);
        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs after the selection changes, so getCurrentItem already names the new page.
                LeagueContentFragment content = getContentFragment();
                if (content != null) {
                    content.syncSlidingPanel();
                }
            }
        });
        return view;
    }

    /** The content page now shown, or null before there is one. */
    public LeagueContentFragment getContentFragment() {
        // Before onCreateView there is no adapter, and with no sub menus there is no page to
        // return.
        if (pagerAdapter == null || pagerAdapter.getCount() == 0) {
            return null;
        }
        // On a FragmentStatePagerAdapter, instantiateItem returns the fragment it already holds
        // for that position, and otherwise creates one through getItem.
        Object page = pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        // Returns null when the factory made a different kind of fragment for that menu.
        return page instanceof LeagueContentFragment ? (LeagueContentFragment) page : null;
    }

    private class SubPagerAdapter extends FragmentStatePagerAdapter {
        private LeagueContentFactory contentFactory = new LeagueContentFactory();

        SubPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter drops pages far from the current one and calls getItem
            // again when they return, so a position's fragment may be created more than once.
            return contentFactory.createFragment(subMenus.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return subMenus.get(position).name;
        }

        @Override
        public int getCount() {
            return subMenus.size();
        }
    }
}
