package com.tencent.gamehelper.view.pagerindicator;

import android.view.View;

/**
 * Pager adapter that gives the indicators its real page count and, for a page, the view that
 * stands for it in a view indicator.
 */
public interface PageCountProvider {
    int getTotalCount();

    View createHeroView(int position);
}
