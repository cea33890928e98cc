package com.tencent.gamehelper.ui.personhomepage.view;

/**
 * A page indicator: it follows its pager's page changes.
 */
public interface PageIndicatorListener extends HomePageBaseViewPager.ViewPagerPageListener {
}
