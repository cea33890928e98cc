package com.tencent.gamehelper.view.pagerindicator;

/**
 * Pager adapter that gives a tab an icon (a drawable id, 0 for none) shown after its title.
 */
public interface PageIconProvider {
    int getPageIcon(int position);
}
