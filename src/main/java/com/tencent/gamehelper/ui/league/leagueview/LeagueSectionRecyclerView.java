package com.tencent.gamehelper.ui.league.leagueview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A horizontal list of league cards inside pagers: while a finger is on it, the enclosing pagers
 * do not take the drag, so the list scrolls instead of the page changing.
 */
public class LeagueSectionRecyclerView extends RecyclerView {
    private ViewPager mainPager;
    private ViewPager subPager;

    public LeagueSectionRecyclerView(Context context) {
        super(context);
    }

    public LeagueSectionRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentPagers(ViewPager mainPager, ViewPager subPager) {
        this.mainPager = mainPager;
        this.subPager = subPager;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        boolean holding = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        if (mainPager != null) {
            mainPager.requestDisallowInterceptTouchEvent(holding);
        }
        if (subPager != null) {
            subPager.requestDisallowInterceptTouchEvent(holding);
        }
        return super.dispatchTouchEvent(ev);
    }
}
