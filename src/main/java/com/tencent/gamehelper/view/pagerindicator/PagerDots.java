/*
 * Base for page indicators that draw one mark per page. setViewPager registers this view as the
 * pager's page listener and triggers a measure and a redraw. getPageCount and getCurrentPage map
 * the adapter's positions to real pages, while subclasses give the row's size through
 * contentLength and contentThickness and draw it. A page change only invalidates, so marks jump
 * between pages rather than sliding.
 */
package com.tencent.gamehelper.view.pagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.gamehelper.ui.information.CirclePagerAdapter;

/**
 * One mark per real page of a pager, the current one highlighted; it follows the pager's page.
 * A looping adapter (CirclePagerAdapter) or one with a PageCountProvider gives the real count.
 */
abstract class PagerDots extends View implements ViewPager.OnPageChangeListener {
    protected ViewPager viewPager;

    PagerDots(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewPager(ViewPager pager) {
        // Setting the same pager again does nothing, so the listener is not added twice.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // A layout is requested as well as a redraw, because the page count sets the measured
        // width.
        requestLayout();
        invalidate();
    }

    int getPageCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return 0;
        }
        // A looping adapter is checked first, then PageCountProvider, then the plain count.
        if (adapter instanceof CirclePagerAdapter) {
            return ((CirclePagerAdapter) adapter).getPageCount();
        }
        if (adapter instanceof PageCountProvider) {
            return ((PageCountProvider) adapter).getTotalCount();
        }
        return adapter.getCount();
    }

    int getCurrentPage() {
        int count = getPageCount();
        if (count <= 0) {
            return 0;
        }
        int position = viewPager.getCurrentItem();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof CirclePagerAdapter) {
            position = ((CirclePagerAdapter) adapter).getPagePosition(position);
        }
        // The modulo folds positions past the real count back in: position 9 with 4 pages is page
        // 1.
        return position % count;
    }

    /** Length along the row of marks for count pages. */
    abstract int contentLength(int count);

    /** Thickness across the row. */
    abstract int contentThickness();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + contentLength(getPageCount());
        int height = getPaddingTop() + getPaddingBottom() + contentThickness();
        // resolveSize lets an exact or at-most size from the parent override the content size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
