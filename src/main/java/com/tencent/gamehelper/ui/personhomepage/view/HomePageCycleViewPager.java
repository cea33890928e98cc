/*
 * Advances a pager one page at a time on a timer and decides, per touch, whether the pager or its
 * parent owns the gesture. startAutoScroll posts a delayed message to a handler that holds the
 * pager weakly. Each message slows the swapped-in scroller by slowFactor, moves one page through
 * scrollToNext, restores normalFactor and posts the next message, so the loop runs until
 * stopAutoScroll removes it. When stopScrollOnTouch is set, dispatchTouchEvent pauses the loop for
 * the length of a touch that interrupted it. It releases mostly vertical drags to the parent and
 * claims the rest for the pager.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import cn.trinea.android.view.autoscrollviewpager.CustomDurationScroller;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 自动轮播的view pager
 */
public class HomePageCycleViewPager extends HomePageBaseViewPager
{
    /**
     * Pause in milliseconds between the end of one page animation and the next automatic move.
     */
    private long autoScrollInterval = 1500;

    /**
     * Chooses whether scrollToNext steps to a lower or higher index; right (increasing index) is
     * the default.
     */
    private int scrollDirection = SCROLL_DIRECTION_RIGHT;

    private static final int SCROLL_DIRECTION_LEFT = 0;
    private static final int SCROLL_DIRECTION_RIGHT = 1;

    /**
     * When true, stepping past either end wraps to the opposite end; when false, the pager stays
     * on the end page.
     */
    private boolean cycle = true;
    private boolean stopScrollOnTouch = true;
    /**
     * Never stop ViewPager when ViewPager hit edge
     */
    public static final int EDGE_MODE_NEVER = 0;
    /**
     * Jump to the opposite end when ViewPager hits edge
     */
    public static final int EDGE_MODE_LOOP = 1;
    /**
     * Let the parent view intercept touch events when ViewPager hits edge
     */
    public static final int EDGE_MODE_PARENT = 2;
    private int edgeMode = EDGE_MODE_NEVER;
    private boolean smoothScroll = true;
    /**
     * Duration multipliers for the scroller: slowFactor while an automatic move starts,
     * normalFactor afterwards, so user swipes run at normal speed. Both default to 1.0, which
     * leaves durations unscaled.
     */
    private double slowFactor = 1.0d;
    private double normalFactor = 1.0d;

    /**
     * isAutoScrolling tells the DOWN handling whether there is a loop to pause; resumeAfterTouch
     * records that the current gesture paused it.
     */
    private boolean isAutoScrolling = false;
    private boolean resumeAfterTouch = false;
    private float lastX = 0;
    private float lastY = 0;
    private float currentX = 0;
    private float downX = 0;
    private float totalDeltaY = 0;
    private float totalDeltaX = 0;
    private CustomDurationScroller scroller = null;

    private Handler scrollHandler;

    public HomePageCycleViewPager(Context context)
    {
        super(context);
        init();
    }

    public HomePageCycleViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        // The handler binds to the looper of the thread that constructs the view, so ticks and
        // page changes run on that thread.
        scrollHandler = new ScrollHandler(this);
        replaceScroller();
    }

    public void startAutoScroll()
    {
        isAutoScrolling = true;
        // The first delay adds the scroller's duration, scaled back to normal speed. For example,
        // with a 250 ms duration and both factors at 1.0, the first move comes 1750 ms after the
        // call.
        long delayMillis = (long) (autoScrollInterval + scroller.getDuration() / slowFactor * normalFactor);
        scheduleNext(delayMillis);
    }

    public void stopAutoScroll()
    {
        isAutoScrolling = false;
        scrollHandler.removeMessages(0);
    }

    private void scheduleNext(long delayMillis)
    {
        // Removing any pending message first keeps at most one tick queued, so repeated starts do
        // not shorten the cycle.
        scrollHandler.removeMessages(0);
        scrollHandler.sendEmptyMessageDelayed(0, delayMillis);
    }

    /**
     * Uses reflection to replace ViewPager's private scroller with one whose duration can be
     * scaled, reusing ViewPager's own interpolator so the motion curve stays the same. If either
     * field lookup fails, the stack trace is printed and scroller stays null.
     */
    private void replaceScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            scroller = new CustomDurationScroller(getContext(),
                    (Interpolator) interpolatorField.get(null));
            scrollerField.set(HomePageCycleViewPager.this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves one page in scrollDirection and does nothing with no adapter or at most one page. With
     * 5 pages moving right, from 3 it goes to 4. From 4 the next index 5 equals the count, so with
     * cycle set it jumps to 0; otherwise it stays on 4.
     */
    public void scrollToNext() {
        PagerAdapter adapter = getPageAdapter();
        int currentItem = getCurrentPage();
        int totalCount;
        if (adapter == null || (totalCount = adapter.getCount()) <= 1) {
            return;
        }

        int nextItem = (scrollDirection == SCROLL_DIRECTION_LEFT) ? currentItem - 1 : currentItem + 1;
        if (nextItem < 0) {
            if (cycle) {
                setCurrentPage(totalCount - 1, smoothScroll);
            }
        } else if (nextItem == totalCount) {
            if (cycle) {
                setCurrentPage(0, smoothScroll);
            }
        } else {
            Log.i("ABC", "nextItem="+nextItem);
            setCurrentPage(nextItem, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        // resumeAfterTouch is cleared when the gesture ends, so only the touch that paused
        // auto-scroll restarts it.
        if (stopScrollOnTouch) {
            if (action == MotionEvent.ACTION_DOWN && isAutoScrolling) {
                resumeAfterTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && resumeAfterTouch) {
                resumeAfterTouch = false;
                startAutoScroll();
            }
        }
        // Sums absolute movement on each axis since DOWN; this is separate from the edge tracking
        // below.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDeltaY = 0;
                totalDeltaX = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float currentX = ev.getX();
                final float currentY = ev.getY();
                final float dx = currentX - lastX;
                final float dy = currentY - lastY;
                totalDeltaX += Math.abs(dx);
                totalDeltaY += Math.abs(dy);
                lastX = currentX;
                lastY = currentY;
                // Vertical wins only when it exceeds horizontal by more than 10%. After 100 px
                // horizontal and 111 px vertical, the parent may intercept and edge handling is
                // skipped for this event.
                if (totalDeltaY > totalDeltaX * 1.1f) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return super.dispatchTouchEvent(ev);
                }
                break;
        }
        // Edge modes act when the finger drags outward on the first or last page, found by
        // comparing the current X with the X at DOWN.
        if (edgeMode == EDGE_MODE_LOOP || edgeMode == EDGE_MODE_PARENT) {
            currentX = ev.getX();
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = currentX;
            }
            int currentItem = getCurrentPage();
            PagerAdapter adapter = getPageAdapter();
            int totalCount = adapter == null ? 0 : adapter.getCount();
            if ((currentItem == 0 && downX <= currentX)
                    || (currentItem == totalCount - 1 && downX >= currentX)) {
                if (edgeMode == EDGE_MODE_PARENT) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    if (totalCount > 1) {
                        // Mirrors the index to the opposite end: page 0 of 5 becomes 4, and page 4
                        // becomes 0.
                        currentItem = totalCount - currentItem - 1;
                        setCurrentPage(currentItem, smoothScroll);
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return super.dispatchTouchEvent(ev);
            }
        }
        // Claiming the gesture stops scrolling ancestors from taking over horizontal swipes.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    public void setCycle(boolean cycle)
    {
        this.cycle = cycle;
    }

    private static class ScrollHandler extends Handler
    {
        /**
         * A weak reference lets a detached pager be collected while a message is still queued;
         * once it is collected, the tick does nothing and the loop ends.
         */
        private final WeakReference<HomePageCycleViewPager> pagerRef;

        public ScrollHandler(HomePageCycleViewPager viewPager)
        {
            super();
            this.pagerRef = new WeakReference<HomePageCycleViewPager>(viewPager);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {

                case 0:
                    HomePageCycleViewPager pager = pagerRef.get();
                    if (pager != null)
                    {
                        pager.scroller.setScrollDurationFactor(pager.slowFactor);
                        Log.i("ABC", "start_scroll");
                        pager.scrollToNext();
                        pager.scroller.setScrollDurationFactor(pager.normalFactor);
                        // Reschedules using the duration after normalFactor is restored, which
                        // keeps the loop going until stopAutoScroll removes the message or the
                        // pager is collected.
                        pager.scheduleNext(pager.autoScrollInterval + pager.scroller.getDuration());
                    }
                    break;

                default:
                    break;
            }
        }
    }

}
