package com.tencent.gamehelper.ui.league.leagueview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of a sub menu's pages, inside the league screen's pager of menus.
 */
public class LeagueSubViewPager extends ViewPager {

    public LeagueSubViewPager(Context context) {
        super(context);
    }

    public LeagueSubViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
