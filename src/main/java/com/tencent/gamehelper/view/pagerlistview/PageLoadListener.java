package com.tencent.gamehelper.view.pagerlistview;

/**
 * Told when a page load that a screen started (refresh or reload) has ended, whatever its
 * result. Screens override the one of the two names they know.
 */
public abstract class PageLoadListener {

    public void onLoadFinished() {
    }

    public void onLoadComplete() {
    }
}
