package com.tencent.gamehelper.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * DrawerLayout that leaves one area of the open drawer to its child: a drag that starts there
 * scrolls that child instead of closing the drawer. The area is the child with the id given to
 * lockDrawer, or the screen rectangle given to setSystemInsets.
 */
public class AllowScrollDrawerLayout extends DrawerLayout {
    private int scrollViewId;
    private Rect scrollBounds;
    private boolean childScrolling;

    public AllowScrollDrawerLayout(Context context) {
        super(context);
    }

    public AllowScrollDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllowScrollDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Id of the child whose drags are not intercepted; 0 gives every drag back to the drawer.
     */
    public void lockDrawer(int viewId) {
        scrollViewId = viewId;
    }

    /**
     * Screen rectangle whose drags are not intercepted; null removes it.
     */
    public void setSystemInsets(Rect bounds) {
        scrollBounds = bounds == null ? null : new Rect(bounds);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            childScrolling = inScrollArea((int) ev.getRawX(), (int) ev.getRawY());
        }
        if (childScrolling) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean inScrollArea(int x, int y) {
        if (scrollBounds != null && scrollBounds.contains(x, y)) {
            return true;
        }
        if (scrollViewId != 0) {
            View child = findViewById(scrollViewId);
            Rect rect = new Rect();
            if (child != null && child.isShown() && child.getGlobalVisibleRect(rect)) {
                return rect.contains(x, y);
            }
        }
        return false;
    }
}
