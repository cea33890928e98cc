/*
 * Lets a ViewPager swipe round a short set of pages. Positions 0 to 39999 are mapped back to the
 * wrapped adapter by modulo, creation, destruction and view matching are forwarded to it, and its
 * change notices are passed on through a DataSetObserver.
 */
package com.tencent.gamehelper.ui.adapter;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a pager adapter so the pages repeat without end: position p shows the wrapped adapter's
 * page p % count, and the wrapper reports a very large count.
 */
public class CyclePagerAdapter extends PagerAdapter {
    private static final int CYCLE_COUNT = 40000;
    private final PagerAdapter adapter;

    public CyclePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Forwards the wrapped adapter's change notice so the pager redraws.
                CyclePagerAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        // Returning 0 for an empty wrapped adapter keeps the pager from asking for items, so
        // realPosition never divides by zero.
        return adapter.getCount() == 0 ? 0 : CYCLE_COUNT;
    }

    private int realPosition(int position) {
        // For example, with 3 pages, position 40 maps to 40 % 3 = 1.
        return position % adapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return adapter.instantiateItem(container, realPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, realPosition(position), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on each data change, since one
        // wrapped page sits at many positions.
        return POSITION_NONE;
    }
}
