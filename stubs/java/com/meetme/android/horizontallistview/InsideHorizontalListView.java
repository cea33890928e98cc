// Stand-in for MeetMe's InsideHorizontalListView (library not served by a registry): a
// HorizontalListView placed inside view pagers; while a finger drags it, the given pagers are told
// not to take the gesture, and they get it back when the finger lifts.
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

public class InsideHorizontalListView extends HorizontalListView {
    private final List<ViewParent> parentPagers = new ArrayList<ViewParent>();

    public InsideHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentViewPager(List<? extends ViewParent> pagers) {
        parentPagers.clear();
        for (ViewParent pager : pagers) {
            if (pager != null) {
                parentPagers.add(pager);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            boolean dragging = action == MotionEvent.ACTION_MOVE;
            for (ViewParent pager : parentPagers) {
                pager.requestDisallowInterceptTouchEvent(dragging);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
