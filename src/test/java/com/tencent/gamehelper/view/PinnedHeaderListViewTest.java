/*
 * Checks that PinnedHeaderListView maps flat list positions to a section and a position inside it,
 * and that it draws the top section's header pinned over the rows. The Sections adapter gives two
 * sections of 2 and 3 rows, each a 40 px TextView; header rows are red and item rows green, so one
 * sampled pixel tells which is drawn on top. The test lays the list out at 200 x 100 px and
 * records clicks through the pinned listener. It then scrolls, lays out again and samples the top
 * pixel with pinning on and then off.
 */
package com.tencent.gamehelper.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tencent.gamehelper.ui.adapter.SectionedAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PinnedHeaderListViewTest {

    /** Two sections of 2 and 3 rows, 40 px each. */
    static class Sections extends SectionedAdapter {
        @Override
        public Object getItemAt(int section, int internalPos, int position) {
            return section + ":" + internalPos;
        }

        @Override
        public long getItemIdAt(int section, int internalPos) {
            // Every row has id 0, so the id passed to the listener carries no information here.
            return 0;
        }

        @Override
        public int getSectionCount() {
            return 2;
        }

        @Override
        public int getItemViewTypeAt(int section, int internalPos, int position) {
            return TYPE_ITEM;
        }

        @Override
        public int getItemCountInSection(int section) {
            // Section 0 has 2 rows and section 1 has 3, giving 7 flat positions with the two
            // headers included.
            return section == 0 ? 2 : 3;
        }

        @Override
        public int getEmptyCount() {
            return 0;
        }

        @Override
        public View getSectionView(int section, View convertView, ViewGroup parent) {
            // Headers are opaque red and items opaque green, the two values that topPixel is
            // compared against.
            return row(parent.getContext(), "section " + section, 0xFFFF0000);
        }

        @Override
        public View getItemView(int section, int internalPos, int position, View convertView, ViewGroup parent) {
            return row(parent.getContext(), section + ":" + internalPos, 0xFF00FF00);
        }

        private View row(Context context, String text, int color) {
            TextView view = new TextView(context);
            view.setBackgroundColor(color);
            view.setText(text);
            // Both the view height and its layout params are 40 px, so in a list 100 px tall about
            // two and a half rows show.
            view.setHeight(40);
            view.setLayoutParams(new AdapterView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
            return view;
        }
    }

    @Test
    public void rowsAreReportedBySectionAndTheTopSectionHeaderIsPinned() {
        Context context = RuntimeEnvironment.getApplication();
        PinnedHeaderListView list = new PinnedHeaderListView(context);
        Sections adapter = new Sections();
        list.setAdapter(adapter);
        final List<String> clicks = new ArrayList<>();
        // The listener receives positions already split by section, so its log shows the mapping
        // from flat positions.
        list.setOnPinnedItemClickListener(new PinnedHeaderListView.PinnedHeaderClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                clicks.add("item " + section + ":" + position);
            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
                clicks.add("section " + section);
            }
        });
        // Laid out at 200 x 100 px, the size of the bitmap that topPixel draws into.
        layout(list);

        // flat rows: 0 header, 1-2 section 0, 3 header, 4-6 section 1
        list.performItemClick(null, 3, 0);
        list.performItemClick(null, 5, 0);
        list.performItemClick(null, 2, 0);
        assertEquals("[section 1, item 1:1, item 0:1]", clicks.toString());

        // scrolled to row 4 (an item of section 1), section 1's header is drawn over the top
        list.setSelection(4);
        // The selection takes effect at the next layout, so the list is laid out again before the
        // pixel is sampled.
        layout(list);
        assertEquals(0xFFFF0000, topPixel(list));

        // with pinning off the top shows the item row itself
        list.setPinHeaders(false);
        // No new layout runs, so only the draw step differs from the sample above.
        assertEquals(0xFF00FF00, topPixel(list));
    }

    private static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 100);
    }

    /**
     * Draws the whole list into a bitmap and reads the pixel at x 100, y 5, inside the topmost 40
     * px row, so the result is whatever row or header is drawn on top there.
     */
    private static int topPixel(View list) {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(bitmap));
        return bitmap.getPixel(100, 5);
    }
}
