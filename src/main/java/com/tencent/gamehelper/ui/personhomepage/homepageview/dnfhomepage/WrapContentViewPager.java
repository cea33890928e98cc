/*
 * A ViewPager whose height is set by the page currently shown. While a move is in progress, it
 * asks the ViewParents in its parents list to stop intercepting touches, and it releases them when
 * the gesture ends.
 */
package com.tencent.gamehelper.ui.personhomepage.homepageview.dnfhomepage;

import android.content.Context;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

public class WrapContentViewPager extends ViewPagerFixed {
    public WrapContentViewPager(Context context) {
        super(context);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private List<ViewParent> parents = new ArrayList<>();
    private int pendingCount = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // height follows the page currently shown; its fragment's view, since the child order
        // follows the order in which pages were added, not the page index
        int height = 0;
        // Needs a FragmentStatePagerAdapter and an in-range current index; otherwise child is
        // null.
        View child = getAdapter() instanceof FragmentStatePagerAdapter && getCurrentItem() < getAdapter().getCount()
                ? ((FragmentStatePagerAdapter) getAdapter()).getItem(getCurrentItem()).getView() : null;
        if (child != null) {
            // UNSPECIFIED lets the page report its full natural height instead of one clipped to
            // the pager's.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = child.getMeasuredHeight();
        }
        // EXACTLY fixes the pager to that height; with no child view the pager is measured at
        // height 0.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Keeps enclosing scrolling parents from taking over a swipe partway through.
            for (ViewParent parent : parents) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            for (ViewParent parent : parents) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
