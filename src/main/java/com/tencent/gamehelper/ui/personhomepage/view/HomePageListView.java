/*
 * Stops a list from taking horizontal gestures. While a touch moves, it sums absolute X and Y
 * travel since DOWN and declines to intercept whenever horizontal travel is larger, so a
 * horizontally scrolling child keeps the events; otherwise the base list decides.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HomePageListView extends HomePageBaseListView
{
    private float totalDeltaX = 0;
    private float totalDeltaY = 0;
    private float lastX = 0;
    private float lastY = 0;

    public HomePageListView(Context context)
    {
        super(context);
    }

    public HomePageListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HomePageListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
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
                // The totals are cumulative, so a gesture of 30 px right and then 20 px down (30
                // against 20) is still left to the child.
                if (totalDeltaX > totalDeltaY)
                {
                    return false;
                }

        }

        return super.onInterceptTouchEvent(ev);
    }
}
