// Stand-in for android-auto-scroll-view-pager's AutoScrollViewPager (library not served by a
// registry): a ViewPager that moves to the next page every interval (back to the first after the
// last), with the automatic page change slowed by a duration factor. A touch pauses it until the
// finger lifts. In SLIDE_BORDER_MODE_TO_PARENT a drag past the first or last page is left to the
// parent.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {
    public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

    private long interval = 1500;
    private double autoScrollFactor = 1.0;
    private int slideBorderMode;
    private boolean autoScrolling;
    private boolean pausedByTouch;
    private float downX;
    private CustomDurationScroller scroller;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollTick = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            schedule(interval + (scroller == null ? 0 : scroller.getDuration()));
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        installScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        installScroller();
    }

    public void startAutoScroll() {
        startAutoScroll((int) interval);
    }

    public void startAutoScroll(int delayTimeInMills) {
        autoScrolling = true;
        schedule(delayTimeInMills);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(scrollTick);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setAutoScrollDurationFactor(double scrollFactor) {
        autoScrollFactor = scrollFactor;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    private void schedule(long delay) {
        handler.removeCallbacks(scrollTick);
        handler.postDelayed(scrollTick, delay);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= adapter.getCount()) {
            setCurrentItem(0, false);
            return;
        }
        if (scroller != null) {
            scroller.setScrollDurationFactor(autoScrollFactor);
        }
        setCurrentItem(next, true);
        if (scroller != null) {
            scroller.setScrollDurationFactor(1);
        }
    }

    /** ViewPager keeps its Scroller private: swap in one with a duration factor, same curve. */
    private void installScroller() {
        try {
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scroller = new CustomDurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            scroller = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            if (autoScrolling) {
                pausedByTouch = true;
                stopAutoScroll();
            }
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pausedByTouch) {
            pausedByTouch = false;
            startAutoScroll();
        }
        // Only SLIDE_BORDER_MODE_TO_PARENT is handled here. The library also has a cycle border
        // mode, where dragging past the last or first page jumps to the other end. This stub does
        // not handle that mode, so any other mode value leaves the drag to the pager itself.
        if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT && getParent() != null) {
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            int current = getCurrentItem();
            float x = ev.getX();
            boolean pastBorder = count == 0 || (current == 0 && x > downX) || (current == count - 1 && x < downX);
            getParent().requestDisallowInterceptTouchEvent(!pastBorder);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrolling) {
            schedule(interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollTick);
        super.onDetachedFromWindow();
    }
}
