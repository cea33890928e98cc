/*
 * A SwipeRefreshLayout that only lets the superclass intercept a drag that is mostly vertical and
 * longer than the touch slop. Whether its content can scroll up is decided by an optional
 * callback. Without a callback, canChildScrollUp returns false, so the content is treated as being
 * at its top.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface ChildScrollUpCallback {

        boolean canScrollUp();
    }

    private float downX;
    private float downY;

    private int touchSlop;

    private ChildScrollUpCallback childScrollUpCallback;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Scaled touch slop in pixels for this device, used as the minimum vertical travel.
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float offsetX = ev.getX() - downX;
                float offsetY = ev.getY() - downY;
                // With a slop of 16, a move of (5,20) goes on to the superclass, while (30,20) is
                // refused as too horizontal and (0,10) as too short.
                if (Math.abs(offsetY) <= Math.abs(offsetX) || Math.abs(offsetY) <= touchSlop) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setChildScrollUpCallback(ChildScrollUpCallback callback) {
        childScrollUpCallback = callback;
    }

    @Override
    public boolean canChildScrollUp() {
        if (childScrollUpCallback == null) {
            return false;
        }
        return childScrollUpCallback.canScrollUp();
    }
}
