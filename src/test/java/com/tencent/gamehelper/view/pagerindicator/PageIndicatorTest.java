/*
 * Checks the two page indicators against a ViewPager whose adapter gives titles, icons and a
 * looping page mapping. With 3 plain pages, TabPageIndicator builds one tab per page, shows an
 * icon only where one is provided and moves its selection both when a tab is clicked and when the
 * page changes. With 4,000,000 positions over 4 real pages, RectanglePageIndicator reports the
 * real page count and maps the current position back to its real page.
 */
package com.tencent.gamehelper.view.pagerindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.ui.information.CirclePagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageIndicatorTest {

    /** Pages with titles; as a banner it loops over `real` pages and gives red points. */
    static class Pages extends PagerAdapter implements CirclePagerAdapter, PageIconProvider {
        /**
         * Number of positions the pager sees.
         */
        final int count;
        /**
         * Number of distinct pages that the positions loop over.
         */
        final int real;

        Pages(int count, int real) {
            this.count = count;
            this.real = real;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "tab" + position;
        }

        @Override
        public int getRealPosition(int position) {
            // A looping position maps to a real page by remainder: 1000001 % 4 = 1.
            return position % real;
        }

        @Override
        public int getPagePosition(int position) {
            return position % real;
        }

        @Override
        public int getPageCount() {
            return real;
        }

        @Override
        public int getPageIcon(int position) {
            // Only position 1 has an icon; 0 means none.
            return position == 1 ? android.R.drawable.star_on : 0;
        }
    }

    @Test
    public void indicatorsFollowTheirPager() {
        Context context = RuntimeEnvironment.getApplication();
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new Pages(3, 3));
        TabPageIndicator tabs = new TabPageIndicator(context);
        tabs.setViewPager(pager);

        // The indicator's first child holds one tab view per page.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals("tab2", ((TextView) strip.getChildAt(2)).getText().toString());
        // only the page with an icon shows one
        assertTrue(((TextView) strip.getChildAt(1)).getCompoundDrawables()[2] != null);
        assertTrue(((TextView) strip.getChildAt(0)).getCompoundDrawables()[2] == null);
        assertTrue(strip.getChildAt(0).isSelected());

        // a tap on a tab shows its page, and the page change moves the selection
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(strip.getChildAt(2).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());

        // a looping banner of 4 real pages: position 1000001 is real page 1 of 4
        ViewPager banner = new ViewPager(context);
        // 4,000,000 is a multiple of 4, so each real page repeats the same number of times.
        banner.setAdapter(new Pages(1000000 * 4, 4));
        RectanglePageIndicator bars = new RectanglePageIndicator(context);
        bars.setViewPager(banner);
        // The current item is set after the indicator is attached, so the indicator learns of it
        // through the page change.
        banner.setCurrentItem(1000001);
        // The count comes from the adapter's 4 real pages, not from its 4,000,000 positions.
        assertEquals(4, bars.getPageCount());
        assertEquals(1, bars.getCurrentPage());
    }
}
