package com.tencent.gamehelper.view.pagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Tabs made of views (a hero avatar per page) that the adapter builds through PageCountProvider;
 * other adapters get their page titles. The current tab is selected and fully opaque.
 */
public class ViewPageIndicator extends TabStrip {

    public ViewPageIndicator(Context context) {
        this(context, null);
    }

    public ViewPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    View createTab(PagerAdapter adapter, int position) {
        if (adapter instanceof PageCountProvider) {
            return ((PageCountProvider) adapter).createHeroView(position);
        }
        TextView tab = new TextView(getContext());
        tab.setText(adapter.getPageTitle(position));
        return tab;
    }

    @Override
    void onTabSelected(View tab, boolean selected) {
        tab.setAlpha(selected ? 1f : 0.5f);
    }
}
