/*
 * Keeps a row of tabs in step with a stored selection index. setTabs inflates one equal-weight
 * child per item, and select rebinds every child through the binder, flagging the one at the
 * stored index. With a pager attached, taps go to the pager, whose onPageSelected callback then
 * calls select; without one, taps call select directly. setTabLayout must come before setTabs,
 * because each tab is inflated from its layout id.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of equal-width tabs, one per data item, each inflated from the given layout and filled by
 * the binder. It follows a pager: tapping a tab shows its page, and the current page's tab is
 * bound as selected.
 */
public class TabIndicator<T> extends LinearLayout implements ViewPager.OnPageChangeListener {

    public interface TabViewBinder {
        void bindView(View view, int position, Object data, boolean select);
    }

    private int tabLayoutId;
    private TabViewBinder binder;
    private List<T> tabs = new ArrayList<>();
    private ViewPager viewPager;
    private int selected;

    public TabIndicator(Context context) {
        super(context);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabLayout(int layoutId, TabViewBinder binder) {
        this.tabLayoutId = layoutId;
        this.binder = binder;
    }

    public void setTabs(List<T> tabs) {
        // The list is copied, so later changes to the caller's list do not reach the tabs.
        this.tabs = new ArrayList<>(tabs);
        removeAllViews();
        for (int i = 0; i < this.tabs.size(); i++) {
            final int position = i;
            View tab = LayoutInflater.from(getContext()).inflate(tabLayoutId, this, false);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position);
                    } else {
                        select(position);
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly, so three tabs each get a third.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // The previous selection survives a reload while it is still in range; with 5 tabs and
        // selected 6, tab 0 is chosen.
        select(selected < this.tabs.size() ? selected : 0);
    }

    public void setViewPager(ViewPager pager) {
        // Detaching from the old pager stops its page changes from reselecting tabs here.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        // The index is stored even with no binder, or when it is past the tab count, in which case
        // no tab is bound as selected.
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            if (binder != null) {
                binder.bindView(getChildAt(i), i, tabs.get(i), i == position);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
