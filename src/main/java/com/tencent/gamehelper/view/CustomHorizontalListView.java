/*
 * A HorizontalListView that can call rebound after a fling or when the finger lifts, switched on
 * by the first attribute of the attrs_ReboundView styleable. It also keeps a registered parent
 * from intercepting touches while the user drags: during ACTION_MOVE it asks the parent set
 * through setParentView not to intercept, and on up or cancel it lifts that request so the parent
 * can handle later gestures.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.tencent.gamehelper.R2;

public class CustomHorizontalListView extends HorizontalListView {

    private ViewParent parentView;

    private boolean reboundEnabled = false;

    public CustomHorizontalListView(Context context) {
        this(context, null);
    }

    public CustomHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R2.styleable.attrs_ReboundView, 0, 0);
        // getIndexCount covers only attributes actually given, so reboundEnabled keeps its false
        // default when the attribute is absent.
        final int N = array.getIndexCount();
        for (int i = 0; i < N; i ++) {
            int attr = array.getIndex(i);
            switch (attr) {
                // first attribute of the styleable: rebound enabled
                case 0 :
                    reboundEnabled = array.getBoolean(attr, false);
                    break;
            }
        }
        array.recycle();
    }

    public void setParentView(ViewParent parentView) {
        this.parentView = parentView;
    }

    @Override
    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!reboundEnabled) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
        // With rebound on, the superclass still applies the fling, then rebound and a relayout
        // follow, and the event is reported as handled no matter what the superclass returned.
        super.onFling(e1, e2, velocityX, velocityY);
        rebound();
        requestLayout();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP :
                // rebound runs before the superclass handles the up event.
                if (reboundEnabled) {
                    rebound();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

   @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
       if (ev.getAction() == MotionEvent.ACTION_MOVE && parentView != null) {
           // Each move renews the request, so the parent cannot take over the drag partway
           // through.
           parentView.requestDisallowInterceptTouchEvent(true);
       }
       if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && parentView != null) {
           parentView.requestDisallowInterceptTouchEvent(false);
       }
       return super.dispatchTouchEvent(ev);
    }

}
