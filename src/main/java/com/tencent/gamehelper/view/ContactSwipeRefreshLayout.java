/*
 * Enables pull-to-refresh only when a touch starts over a list that is scrolled to its very top,
 * picking between two side-by-side lists by the touch's x position. dispatchTouchEvent decides the
 * enabled state on each ACTION_DOWN and then passes the event to SwipeRefreshLayout. setListViews
 * must be called before this works: until both lists are set, or while setSwipeLocked(true) is in
 * force, refreshing stays disabled.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ContactSwipeRefreshLayout extends SwipeRefreshLayout {

    private ListView leftListView;
    private ListView rightListView;
    /**
     * When true, every dispatched event disables refreshing, ahead of any list check.
     */
    private boolean swipeLocked;

    public ContactSwipeRefreshLayout(Context context) {
        super(context);
    }

    public void setSwipeLocked(boolean swipeLocked) {
        this.swipeLocked = swipeLocked;
    }

    public ContactSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        /*
         * 解决SwipeRefreshLayout与ListView滑动冲突：重写dispatchTouchEvent(MotionEvent
         * event)方法：监听ListView的滑动情况：如果ListView第一个Item是否完全显示
         */
        if(swipeLocked){
            setEnabled(false);
        }else if(leftListView!=null && rightListView!=null){
            // Only ACTION_DOWN re-evaluates, so later moves in the same gesture keep the state
            // chosen when the finger went down.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 如果ListView对象存在,判断ListView的第一项是否可见
                    if(event.getX()<=leftListView.getWidth()){
                        // Enabled when the list has no children, or when position 0 is the first
                        // visible item and its top is not above the list's top; any scrolled state
                        // disables refreshing.
                        setEnabled(leftListView.getChildCount() > 0
                                && (leftListView.getFirstVisiblePosition() != 0 || leftListView
                                .getChildAt(0).getTop() < 0) ? false : true);
                    }else{
                        setEnabled(rightListView.getChildCount() > 0
                                && (rightListView.getFirstVisiblePosition() != 0 || rightListView
                                .getChildAt(0).getTop() < 0) ? false : true);
                    }
                    break;
            }
        }else{
            setEnabled(false);
        }
        return super.dispatchTouchEvent(event);
    }

    public void setListViews(ListView leftListView, ListView rightListView){
        this.leftListView = leftListView;
        this.rightListView = rightListView;
    }

}
