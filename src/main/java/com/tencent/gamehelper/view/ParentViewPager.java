package com.tencent.gamehelper.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Outer pager of a screen whose pages hold horizontally scrolling children (an inner pager, a
 * banner, a horizontal list). ViewPager.canScroll lets such a child take a drag first, and a child
 * may stop this pager from intercepting with requestDisallowInterceptTouchEvent.
 */
public class ParentViewPager extends ViewPager {

    public ParentViewPager(Context context) {
        super(context);
    }

    public ParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
