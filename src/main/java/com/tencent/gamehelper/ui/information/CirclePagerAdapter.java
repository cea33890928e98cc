package com.tencent.gamehelper.ui.information;

/**
 * A looping pager adapter: its pager positions repeat a shorter list of real pages, and the
 * page indicators show the real pages.
 */
public interface CirclePagerAdapter {

    /** Index of the item shown at a pager position. */
    int getRealPosition(int position);

    /** Indicator dot for a pager position. */
    int getPagePosition(int position);

    /** Number of indicator dots. */
    int getPageCount();
}
