/*
 * Shows a three-tab pager with a back button that finishes the host activity. The TabView enum's
 * declaration order fixes each tab's position, title and the page count. The nested adapter
 * creates each tab's fragment on first request and caches it by position, and the tab indicator is
 * bound to the same pager.
 */
package com.tencent.gamehelper.ui.moment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.view.ParentViewPager;
import com.tencent.gamehelper.view.pagerindicator.TabPageIndicator;

import java.util.HashMap;
import java.util.Map;

public class MomentMainFragment extends BaseContentFragment implements View.OnClickListener {

    private TabPageIndicator tabIndicator;
    private ParentViewPager viewPager;
    private FragmentStatePagerAdapter pagerAdapter;

    /**
     * Declaration order is tab order: position 0 is MINE, 1 is MOMENT and 2 is LOBBY; getPageTitle
     * and getCount both read from it, so reordering changes titles, positions and the count
     * together.
     */
    enum TabView {
        MINE("我的"),
        MOMENT("游戏圈"),
        LOBBY("广场");

        private String name;

        TabView(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_moment_main, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((BaseActivity)getActivity()).getSupportActionBar().hide();

        getView().findViewById(R.id.tgt_moment_back).setOnClickListener(this);

        viewPager = (ParentViewPager) getView().findViewById(R.id.tgt_moment_viewpager);
        tabIndicator = (TabPageIndicator) getView().findViewById(R.id.tgt_moment_indicator);
        // The pages are nested inside this fragment, so they use the child fragment manager.
        pagerAdapter = new MomentPagerFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);

    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tgt_moment_back:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    public static class MomentPagerFragmentAdapter extends FragmentStatePagerAdapter {
        /**
         * Position to fragment instance; each tab's fragment is built once per adapter, and the
         * cache is never cleared.
         */
        private Map<Integer, BaseContentFragment> fragmentCache = new HashMap<>();

        public MomentPagerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseContentFragment fragment = null;
            // For example, position 2 maps to LOBBY and yields a LobbyFragment, and later calls
            // for position 2 return that same instance.
            if (fragmentCache.containsKey(position)) {
                fragment = fragmentCache.get(position);
            } else {
                TabView type = TabView.values()[position];
                switch (type) {
                    case LOBBY:
                        fragment = new LobbyFragment();
                        break;
                    case MOMENT:
                        fragment = new FriendMomentFragment();
                        break;
                    case MINE:
                        fragment = new MineMomentFragment();
                        break;
                    default:
                        break;
                }
                // Only non-null fragments are cached, so the default branch leaves nothing stored.
                if (fragment != null) {
                    fragmentCache.put(position, fragment);
                }
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TabView.values()[position].getName();
        }

        @Override
        public int getCount() {
            return TabView.values().length;
        }

        /**
         * A NullPointerException thrown by the superclass is caught and printed to standard output
         * instead of propagating; other exceptions still propagate.
         */
        @Override
        public void finishUpdate(ViewGroup container)
        {
            try
            {
                super.finishUpdate(container);
            }
            catch (NullPointerException nullPointerException)
            {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }
    }
}
