/*
 * Hosts the DNF personal homepage: a frame holding an inflated layout with a tab strip and a pager
 * whose pages are child fragments. The constructor reads user, role and role-card data from the
 * host's page state, creates an empty fragment list, and wires a pager adapter and the tab view
 * over that list. Callers later pass tab titles and ids to updateTabs, which rebuilds the list on
 * the UI handler and refreshes the adapter. updateRole, setUserId and pullToRefresh act on
 * whatever fragments the list holds at that moment, so the list is the state shared by the adapter
 * and the update methods.
 */
package com.tencent.gamehelper.ui.personhomepage.homepageview.dnfhomepage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import android.support.v4.app.FragmentStatePagerAdapter;
import com.tencent.common.log.TLog;
import com.tencent.common.util.CollectionUtils;
import com.tencent.common.util.UiHandler;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class DNFHomePageView extends FrameLayout {
    private static final String TAG = "homepage|" + DNFHomePageView.class.getSimpleName();
    /**
     * Pages in display order; the adapter reads its count and items straight from this list, and
     * updateTabs replaces its contents on the UI handler right before notifyDataSetChanged.
     */
    private List<DNFBaseChileFragment> fragments;
    private HomePageBaseFragment host;
    /**
     * Copied into each fragment's argument bundle by setupFragments; they stay 0 when the host or
     * its page state is null.
     */
    private long roleId, myUserId, userId;
    private String roleData;
    private WrapContentViewPager viewPager;
    private DNFCommonTabView tabView;
    private View rootView;

    /**
     * Order matters: initData creates the fragment list that the TabAdapter built in bindViews
     * reads, so swapping the calls would leave the adapter with a null list. Both get null ids, so
     * no tabs are titled here and the pager keeps two offscreen pages.
     */
    @Deprecated
    public DNFHomePageView(Context context, HomePageBaseFragment host) {
        super(context);
        this.host = host;
        // With a null parent the layout root's XML layout params are not applied; addView then
        // gives it the FrameLayout defaults.
        rootView = LayoutInflater.from(context).inflate(R.layout.dnf_my_home_page, null);
        addView(rootView);

        initData(null);
        bindViews(rootView, null);
    }

    /**
     * A null model is ignored; otherwise the role id is stored for bundles built later and the
     * model is forwarded to each current fragment.
     */
    public void updateRole(RoleModel roleModel) {
        if (roleModel != null) {
            TLog.d(TAG, "update roleid. roleid=" + roleModel.f_roleId);
            this.roleId = roleModel.f_roleId;
            for (int i = 0; i < fragments.size(); i++) {
                fragments.get(i).updateRole(roleModel);
            }
        }
    }

    /**
     * Unlike updateRole there is no null guard to need; each current fragment gets the new id, and
     * the field feeds bundles made by a later updateTabs.
     */
    public void setUserId(long userId) {
        TLog.d(TAG, "update userId. userId=" + userId);
        this.userId = userId;
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setUserId(userId);
        }
    }

    /**
     * Does nothing but log when either list is null or empty. Otherwise the rebuild is posted to
     * the UI handler so the list and adapter change on the main thread. Pages come from ids and
     * titles from titles, with no length check between them: ids [achieve, x, money] with three
     * titles give two pages while all three tab slots are titled.
     */
    public void updateTabs(final List<String> titles, final List<String> ids) {
        if (CollectionUtils.isEmpty(titles) || CollectionUtils.isEmpty(ids)) {
            TLog.e(TAG, "updateTABs param is wrong");
        } else {
            TLog.f(TAG, "update tabs , titles=" + titles.toString() + " ids=" + ids.toString());
            UiHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    setupFragments(ids);
                    if (tabView != null) {
                        tabView.hideTabButtons();
                        for (int i = 0; i < titles.size(); i++) {
                            tabView.setTabTitle(i, titles.get(i));
                        }
                        tabView.selectTab(tabView.getCurrentTab());
                    }
                    // Because getItemPosition returns POSITION_NONE, this makes the pager drop
                    // every existing page and fetch the new fragments from the list.
                    viewPager.getAdapter().notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Posted on the same UI handler as updateTabs, so a refresh queued after a tab rebuild runs
     * against the rebuilt list.
     */
    public void pullToRefresh() {
        TLog.f(TAG, "pullToRefresh...");
        UiHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < fragments.size(); i++) {
                    fragments.get(i).refreshIfAttached();
                }
            }
        });
    }

    /**
     * If the host or its page state is null, the ids stay 0 and roleData stays null; roleData
     * comes only from the first role returned by getRoles. The fragment list is created in either
     * case.
     */
    private void initData(List<String> ids) {
        if (host != null && host.getPageState() != null) {
            myUserId = host.getPageState().selfUserId;
            userId = host.getPageState().targetUserId;
            roleId = host.getPageState().roleId;

            List<Role> roles = host.getRoles();
            if (roles.size() > 0) {
                roleData = ((RoleModel) roles.get(0)).roleCardJSon;
            }
        }
        fragments = new ArrayList<>();
    }

    /**
     * With no ids, the default pages are achieve, combat and property. Otherwise at most the first
     * three ids are mapped and unknown ids are dropped without leaving a gap: ids [fight, x,
     * money, achieve] give combat and property only, since the fourth id is beyond the cap of
     * three.
     */
    private void setupFragments(List<String> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            fragments.clear();
            fragments.add(new DNFAchieveChileFragment());
            fragments.add(new DNFCombatChileFragment());
            fragments.add(new DNFPropertyChileFragment());
        } else {
            fragments.clear();
            int size = Math.min(ids.size(), 3);
            for (int i = 0; i < size; i++) {
                DNFBaseChileFragment fragment = createFragment(ids.get(i));
                if (fragment != null) {
                    fragments.add(fragment);
                }
            }
        }

        // The same Bundle object is given to every fragment, holding the values current at this
        // call; later role or user changes reach fragments through direct calls, not through these
        // arguments.
        Bundle arg = new Bundle();
        arg.putLong("dnf_my_user_id", myUserId);
        arg.putLong("dnf_user_id", userId);
        arg.putLong("dnf_role_id", roleId);
        arg.putString("dnf_role_data", roleData);
        for (int i = 0; i < fragments.size(); i++) {
            DNFBaseChileFragment fragment = fragments.get(i);
            fragment.setArguments(arg);
        }
    }

    /**
     * Returns null for null, empty or unrecognised ids, logging an error only in the last case.
     * Both achieve and honor are accepted, giving the full and the simple achievement page.
     */
    private DNFBaseChileFragment createFragment(String id) {
        DNFBaseChileFragment fragment = null;
        if (id != null && !id.isEmpty()) {
            switch (id) {
                case "achieve":
                    fragment = new DNFAchieveChileFragment();
                    break;
                case "honor":
                    fragment = new DNFSimpleAchieveChileFragment();
                    break;
                case "fight":
                    fragment = new DNFCombatChileFragment();
                    break;
                case "money":
                    fragment = new DNFPropertyChileFragment();
                    break;
                default:
                    TLog.e(TAG, "id is wrong");
                    break;
            }
        }
        return fragment;
    }

    /**
     * Builds the adapter on the host's child fragment manager, so host must be non-null by this
     * point.
     */
    private void bindViews(View rootView, List<String> ids) {
        if (this.rootView == null) {
            TLog.e(TAG, "rootview is null");
            return;
        }

        TabAdapter adapter = new TabAdapter(host.getChildManager());
        viewPager = (WrapContentViewPager) rootView.findViewById(R.id.view_pager);
        // Limit 2 with at most three pages keeps every page created whichever tab is shown, so
        // switching tabs does not rebuild fragments.
        if (ids == null || ids.size() == 3) {
            viewPager.setOffscreenPageLimit(2);
        }
        viewPager.setAdapter(adapter);

        tabView = (DNFCommonTabView) rootView.findViewById(R.id.tab_view);
        tabView.bindViewPager(viewPager);
        // Skipped on the constructor path, where ids is null; titles then come from updateTabs.
        if (!CollectionUtils.isEmpty(ids)) {
            int size = Math.min(ids.size(), 3);
            for (int i = 0; i < size; i++) {
                tabView.setTabTitle(i, ids.get(i));
            }
            tabView.selectTab(0);
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Keeps the tab strip in step with swipes, and requests layout so the pager is
            // measured again for the newly selected page.
            @Override
            public void onPageSelected(int position) {
                tabView.selectTab(position);
                viewPager.requestLayout();
            }
        });
    }

    /**
     * State-saving pager adapter with no list of its own; every query goes to the outer fragments
     * list.
     */
    private class TabAdapter extends FragmentStatePagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return getFragment(i);
        }

        public BaseContentFragment getFragment(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Always answering POSITION_NONE makes notifyDataSetChanged drop and recreate every page,
         * which is what lets updateTabs swap in a new fragment list.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * A NullPointerException from the base finishUpdate is caught and only printed to standard
         * output, so it does not propagate out of the pager's update.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            try {
                super.finishUpdate(container);
            } catch (NullPointerException e) {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }

        }
    }
}
