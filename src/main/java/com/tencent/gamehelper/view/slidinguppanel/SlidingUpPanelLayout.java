/*
 * Measures the header (child 0) with its own layout params, capped at the layout's height, and the
 * panel (child 1) to exactly the layout's size. It lays the header at the top and the panel's top
 * edge at panelTop, which ranges from 0 (panel fully up) to the header's height (collapsed).
 * onInterceptTouchEvent claims a vertical drag once it passes the touch slop and canTakeDrag
 * allows it. onTouchEvent then moves the panel by the finger's change and, on release, snaps it to
 * the nearer end. Moves use offsetTopAndBottom, and panelTop is stored so that later layouts put
 * the panel in the same place.
 */
package com.tencent.gamehelper.view.slidinguppanel;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two children: a header (child 0) and a panel (child 1) that lies below it and can be dragged
 * up over it, up to the top, and back down. While the panel is up, drags go to its scrollable
 * view; pulling down once that view is scrolled to its top brings the panel down again.
 */
public class SlidingUpPanelLayout extends ViewGroup {
    private View scrollableView;
    /**
     * −1 means not yet laid out; the first layout puts the panel in the collapsed position.
     */
    private int panelTop = -1;
    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean dragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Distance in pixels a finger must move before a drag is taken.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollableView(View view) {
        scrollableView = view;
    }

    /** Lowest panel position: just below the header. */
    private int collapsedTop() {
        return getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (getChildCount() > 0) {
            measureChild(getChildAt(0), widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
        if (getChildCount() > 1) {
            getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The panel is moved to collapsed on the first layout, and again if the header has shrunk
        // below the stored position.
        if (panelTop < 0 || panelTop > collapsedTop()) {
            panelTop = collapsedTop();
        }
        if (getChildCount() > 0) {
            View header = getChildAt(0);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        if (getChildCount() > 1) {
            View panel = getChildAt(1);
            // the panel is as tall as the layout, so it fills it when fully up
            panel.layout(0, panelTop, panel.getMeasuredWidth(), panelTop + panel.getMeasuredHeight());
        }
    }

    private boolean canTakeDrag(float dy) {
        if (dy < 0) {
            // Upward drags are taken while the panel is not fully up.
            return panelTop > 0;
        }
        // Downward drags are taken only while the panel is not collapsed and the scrollable view
        // cannot scroll further up. No scrollable view counts as being at its top.
        boolean listAtTop = scrollableView == null || !ViewCompat.canScrollVertically(scrollableView, -1);
        return dy > 0 && panelTop < collapsedTop() && listAtTop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // downY stays fixed for the slop test; lastY tracks the change used for each move.
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop && canTakeDrag(dy)) {
                    dragging = true;
                    // Movement restarts from the point where the drag was claimed, so the slop
                    // distance does not make the panel jump.
                    lastY = ev.getY();
                }
                break;
            default:
                // Any other action, such as up, cancel or a second pointer, ends the claim.
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                // Returning true on down keeps the rest of the gesture coming here when no child
                // took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves by the change since the last event; movePanelTo clamps the result.
                movePanelTo(panelTop + (int) (ev.getY() - lastY));
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // settle at the nearer end
                movePanelTo(panelTop < collapsedTop() / 2 ? 0 : collapsedTop());
                dragging = false;
                return true;
        }
        return false;
    }

    private void movePanelTo(int top) {
        // The panel is clamped between fully up (0) and collapsed. It is offset rather than laid
        // out again, and panelTop is kept so onLayout restores the same place.
        top = Math.max(0, Math.min(collapsedTop(), top));
        if (getChildCount() > 1 && top != panelTop) {
            getChildAt(1).offsetTopAndBottom(top - panelTop);
            panelTop = top;
            invalidate();
        }
    }
}
