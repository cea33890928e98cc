package com.tencent.gamehelper.ui.adapter;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.tencent.gamehelper.ui.contact.ContactTabs;
import com.tencent.gamehelper.ui.session.SessionFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pages of the message tab, one per entry of the game's contact order ({"id", "name"}): "message"
 * is the conversation list, the contact entries are contact pages (ContactTabs); an entry with no
 * page gets a blank one, so positions match the indicator's tabs. getItem returns the page shown at that position, so callers can talk to it.
 */
public class MessageFragmentAdapter extends FragmentPagerAdapter {
    private final Handler handler;
    private List<JSONObject> tabs = new ArrayList<JSONObject>();
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /** Changes with every tab set, so the pager makes new pages instead of reusing old ones. */
    private long generation;
    private ViewPager viewPager;

    public MessageFragmentAdapter(FragmentManager fm, Handler handler, JSONArray tabs) {
        super(fm);
        this.handler = handler;
        setTabs(tabs);
    }

    public void setTabs(JSONArray json) {
        tabs = new ArrayList<JSONObject>();
        fragments = new ArrayList<Fragment>();
        generation++;
        for (int i = 0; json != null && i < json.length(); i++) {
            JSONObject tab = json.optJSONObject(i);
            if (tab == null) {
                continue;
            }
            String id = tab.optString("id");
            Fragment fragment = "message".equals(id) ? new SessionFragment() : ContactTabs.create(id, handler);
            tabs.add(tab);
            fragments.add(fragment != null ? fragment : new Fragment());
        }
        if (viewPager != null) {
            viewPager.setOffscreenPageLimit(Math.max(1, fragments.size()));
        }
        notifyDataSetChanged();
    }

    public List<JSONObject> getTabs() {
        return tabs;
    }

    /** Keeps every page alive, so a page found by getItem has its views. */
    public void bindViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.setOffscreenPageLimit(Math.max(1, fragments.size()));
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        return generation * 100 + position;
    }

    @Override
    public int getItemPosition(Object object) {
        int index = fragments.indexOf(object);
        return index >= 0 ? index : PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page the manager restored takes the place of the one made here.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).optString("name");
    }
}
