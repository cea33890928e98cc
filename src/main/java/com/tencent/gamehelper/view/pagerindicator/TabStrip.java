/*
 * Keeps one tab view per adapter page in a horizontal LinearLayout inside this scroll view, and
 * follows the pager as its OnPageChangeListener. setViewPager registers the strip and rebuilds it.
 * notifyDataSetChanged drops every tab, asks the subclass's createTab for each position, makes
 * each click call setCurrentItem, and then selects the pager's current item. selectTab marks the
 * tab at that position selected, lets the subclass restyle every tab through onTabSelected, and
 * scrolls the selected tab to the middle of the strip after layout.
 */
package com.tencent.gamehelper.view.pagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Scrollable row of tabs, one per page of a pager: tapping a tab shows its page, and the tab of
 * the current page is selected and scrolled into view.
 */
abstract class TabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    protected final LinearLayout tabLayout;
    protected ViewPager viewPager;

    TabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The row wraps its content width, so it can be wider than the strip and scroll sideways;
        // it fills the strip's height.
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        // Setting the same pager again skips re-registering, so the listener is never added twice;
        // the tabs are still rebuilt.
        if (viewPager != pager) {
            if (viewPager != null) {
                viewPager.removeOnPageChangeListener(this);
            }
            viewPager = pager;
            viewPager.addOnPageChangeListener(this);
        }
        notifyDataSetChanged();
    }

    /** Builds the tabs again from the pager's adapter. */
    public void notifyDataSetChanged() {
        // Tabs are rebuilt from scratch on every call, so any view an earlier createTab returned
        // is discarded.
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Each click listener captures its own final copy of the index, so every tab opens its
            // own page.
            final int position = i;
            View tab = createTab(adapter, position);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // With no pager, position 0 is selected, which matches no tab when there are none.
        selectTab(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    abstract View createTab(PagerAdapter adapter, int position);

    /** Called for every tab when the current page changes. */
    void onTabSelected(View tab, boolean selected) {
    }

    void selectTab(int position) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View tab = tabLayout.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            onTabSelected(tab, selected);
            if (selected) {
                final View target = tab;
                // Posted so the scroll runs after layout has given the tab its left edge and
                // width. target.getLeft minus half the leftover width centres it: a 100 px tab at
                // left 500 in a 400 px strip scrolls to 350.
                post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollTo(target.getLeft() - (getWidth() - target.getWidth()) / 2, 0);
                    }
                });
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only a completed page selection restyles the tabs; scroll progress and state changes are
        // ignored.
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
