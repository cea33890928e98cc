package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of the home page's pagers (the auto-scrolling cycle pager, the role card pager). Page
 * changes asked for by a view (selectPage, setCurrentPage) go through clampPosition, which
 * subclasses use to cap how far one jump goes.
 */
public class HomePageBaseViewPager extends ViewPager {

    /** Page change callbacks, as ViewPager's. */
    public interface ViewPagerPageListener extends ViewPager.OnPageChangeListener {
    }

    private ViewPagerPageListener pageListener;

    public HomePageBaseViewPager(Context context) {
        super(context);
    }

    public HomePageBaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int clampPosition(int position) {
        return position;
    }

    public PagerAdapter getPageAdapter() {
        return getAdapter();
    }

    public PagerAdapter getBaseAdapter() {
        return getAdapter();
    }

    public int getCurrentPage() {
        return getCurrentItem();
    }

    public void setCurrentPage(int position, boolean smoothScroll) {
        setCurrentItem(clampPosition(position), smoothScroll);
    }

    public void selectPage(int position) {
        setCurrentItem(clampPosition(position));
    }

    /** The one listener an indicator keeps on this pager; null removes it. */
    public void setPageListener(ViewPagerPageListener listener) {
        if (pageListener != null) {
            removeOnPageChangeListener(pageListener);
        }
        pageListener = listener;
        if (listener != null) {
            addOnPageChangeListener(listener);
        }
    }

    public void addPageChangeListener(ViewPagerPageListener listener) {
        addOnPageChangeListener(listener);
    }

    public boolean isFakeDragActive() {
        return isFakeDragging();
    }

    public boolean startFakeDrag() {
        return beginFakeDrag();
    }

    public void stopFakeDrag() {
        endFakeDrag();
    }
}
