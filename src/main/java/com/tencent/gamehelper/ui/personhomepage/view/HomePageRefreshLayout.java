/*
 * Pull-to-refresh container that leaves horizontal drags to its children and copies touch streams
 * to separately registered linked views. A gesture that starts over the first row of a child
 * ListView, or over no row, sets interceptedByChildren and forwards DOWN to every linked view.
 * Later MOVEs over such positions are forwarded as well. On UP or CANCEL the flag is cleared, and
 * the linked views get either the real UP or a synthetic CANCEL. Forwarding only happens for
 * linked views registered through setLinkedViews before the gesture starts.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class HomePageRefreshLayout extends SwipeRefreshLayout
{
    /**
     * Totals used by onInterceptTouchEvent; separate from the totalMove fields, which
     * dispatchTouchEvent updates only over the first row or empty area.
     */
    private float totalDeltaX = 0;
    private float totalDeltaY = 0;
    private float lastX = 0;
    private float lastY = 0;
    private float totalMoveX = 0;
    private float totalMoveY = 0;
    private float lastMoveX = 0;
    private float lastMoveY = 0;

    /**
     * Views that receive this layout's touch events. The events are passed unchanged, so their
     * coordinates are in this layout's space, not the linked view's.
     */
    private List<View> linkedViews = new ArrayList<View>();
    private boolean interceptedByChildren = false;
    private float downX;
    private float downY;

    public HomePageRefreshLayout(Context context)
    {
        super(context);
    }

    public HomePageRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Replaces the linked views; a null array only clears them.
     */
    public void setLinkedViews(View... views)
    {
        linkedViews.clear();
        if (views != null)
        {
            for (int i = 0; i < views.length; i++)
            {
                linkedViews.add(views[i]);
            }
        }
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
                // Declining here leaves mostly horizontal drags with the child, by the same
                // cumulative rule as HomePageListView.
                if (totalDeltaX > totalDeltaY)
                {
                    return false;
                }

        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                totalMoveX = 0;
                totalMoveY = 0;
                float currentX = ev.getX();
                float currentY = ev.getY();
                downX = currentX;
                downY = currentY;

                lastMoveX = currentX;
                lastMoveY = currentY;
                for (int i = 0; i < getChildCount(); i++)
                {
                    View view = getChildAt(i);
                    if (view instanceof ListView)
                    {
                        // The event's coordinates are used as they are, truncated to ints.
                        int position = ((ListView) view).pointToPosition((int) currentX, (int) currentY);
                        //触摸位置在第一项或无效位置
                        if (linkedViews != null && linkedViews.size() > 0
                                && (position == 0 || position == AdapterView.INVALID_POSITION))
                        {
                            // Set only here and cleared only on ACTION_UP or ACTION_CANCEL with
                            // linked views present. Linked views receive DOWN only when the touch
                            // starts on the first item or outside any item.
                            interceptedByChildren = true;
                            for (View v : linkedViews)
                            {
                                v.dispatchTouchEvent(ev);
                            }
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                currentX = ev.getX();
                currentY = ev.getY();
                for (int i = 0; i < getChildCount(); i++)
                {
                    View view = getChildAt(i);
                    if (view instanceof ListView)
                    {
                        int position = ((ListView) view).pointToPosition((int) currentX, (int) currentY);
                        //触摸位置在第一项或无效位置
                        if (position == 0 || position == AdapterView.INVALID_POSITION)
                        {
                            if (linkedViews != null && linkedViews.size() > 0 && interceptedByChildren)
                            {
                                for (View v : linkedViews)
                                {
                                    v.dispatchTouchEvent(ev);
                                }
                            }
                            final float dx = currentX - lastMoveX;
                            final float dy = currentY - lastMoveY;
                            totalMoveX += Math.abs(dx);
                            totalMoveY += Math.abs(dy);
                            lastMoveX = currentX;
                            lastMoveY = currentY;

                            // Returning true without calling super consumes the move here, so
                            // neither SwipeRefreshLayout nor the list sees it.
                            if (totalMoveX > totalMoveY)
                            {
                                return true;
                            }
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                if (linkedViews != null && linkedViews.size() > 0 && interceptedByChildren)
                {
                    interceptedByChildren = false;
                    for (View v : linkedViews)
                    {
                        v.dispatchTouchEvent(ev);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                currentX = ev.getX();
                currentY = ev.getY();
                if (linkedViews != null && linkedViews.size() > 0 && interceptedByChildren)
                {
                    interceptedByChildren = false;
                    float deltaX = Math.abs(currentX - downX);
                    float deltaY = Math.abs(currentY - downY);
                    // Decides what linked views get at the end. A downward pull of more than 70 px
                    // belongs to the refresh, so the linked views are cancelled. Example from DOWN
                    // at (100, 200): UP at (110, 290) has dy 90 and cancels. UP at (180, 230) has
                    // dx 80 over dy 30 and forwards UP. UP at (102, 203) stays within 5 px on both
                    // axes and is forwarded as a tap.
                    if (currentY - downY > 70)
                    {
                        // Only the copy becomes CANCEL, so the original UP still reaches super
                        // unchanged; the copy is recycled after every linked view has received it.
                        MotionEvent cancelEvent = MotionEvent.obtain(ev);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        for (View v : linkedViews)
                        {
                            v.dispatchTouchEvent(cancelEvent);
                        }
                        cancelEvent.recycle();
                        return super.dispatchTouchEvent(ev);
                    }
                    else if ((deltaY > 5 || deltaX > 5))
                    {
                        if (deltaX > deltaY)
                        {
                            for (View v : linkedViews)
                            {
                                v.dispatchTouchEvent(ev);
                            }
                        }
                        else
                        {
                            MotionEvent cancelEvent = MotionEvent.obtain(ev);
                            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                            for (View v : linkedViews)
                            {
                                v.dispatchTouchEvent(cancelEvent);
                            }
                            cancelEvent.recycle();
                        }
                    }
                    else
                    {
                        for (View v : linkedViews)
                        {
                            v.dispatchTouchEvent(ev);
                        }
                    }

                }
        }

        // Every event still goes through SwipeRefreshLayout, except the mostly horizontal moves
        // consumed above.
        return super.dispatchTouchEvent(ev);
    }
}
