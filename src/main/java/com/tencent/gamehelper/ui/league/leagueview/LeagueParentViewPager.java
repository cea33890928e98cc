package com.tencent.gamehelper.ui.league.leagueview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.gamehelper.view.ParentViewPager;

/**
 * The league screen's pager of menus. Horizontally scrolling children (a sub pager, a horizontal
 * list) take a drag first, as in ParentViewPager.
 */
public class LeagueParentViewPager extends ParentViewPager {

    public LeagueParentViewPager(Context context) {
        super(context);
    }

    public LeagueParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
