/*
 * Drives DragDropGridView by hand with synthetic long clicks and touch events on one row of four
 * tiles, the last of which is fixed. The adapter reports the tile tagged "add" as fixed, and the
 * touch listener logs the tag of the view it receives, so its list shows drops. The test first
 * shows that the fixed tile cannot be picked up. It then drags "a" across the cells, checks the
 * order after each move and checks that releasing reports the drop once.
 */
package com.tencent.gamehelper.view.dragdropgrid;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragDropGridViewTest {

    @Test
    public void draggedItemMovesPastOthersButNotOntoTheFixedOneAndTheDropIsReported() {
        final Context context = RuntimeEnvironment.getApplication();
        // Arrays.asList has a fixed size; the reordering is read back through grid.getItems(), not
        // from this list.
        final List<String> items = Arrays.asList("a", "b", "c", "add");
        FrameLayout parent = new FrameLayout(context);
        DragDropGridView grid = new DragDropGridView(context);
        // The grid gets a parent before it is used, so it sits in a view hierarchy as it would on
        // screen.
        parent.addView(grid);
        grid.setGridAdapter(new DragDropGridAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public int getColumnCount() {
                // Five columns across 500 px give 100 px cells: x 50 lies in cell 0, x 250 in cell
                // 2 and x 350 in cell 3, the fixed tile.
                return 5;
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public View getView(int position) {
                TextView view = new TextView(context);
                view.setText(items.get(position));
                return view;
            }

            @Override
            public boolean isFixedItem(View itemView) {
                // The tags hold the item values, as the drop report of "a" shows, so only the last
                // tile is fixed.
                return "add".equals(itemView.getTag());
            }
        });
        final List<Object> drops = new ArrayList<>();
        grid.setItemTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each call logs the tag of the view it is given; after the sequence below only
                // one call has happened, the drop of "a".
                drops.add(v.getTag());
                return true;
            }
        });
        grid.setEditable(true);
        // The height is left unspecified so the grid picks its own, and it is then laid out 500 x
        // 100.
        grid.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        grid.layout(0, 0, 500, 100);

        // the fixed tile cannot be picked up
        grid.getChildAt(3).performLongClick();
        touch(grid, MotionEvent.ACTION_UP, 350, 50);
        assertEquals(0, drops.size());

        // cells are 100 px wide: "a" dragged over the third cell takes its place
        grid.getChildAt(0).performLongClick();
        // The first move stays inside cell 0, where "a" already sits, so nothing moves until the
        // move at x 250.
        touch(grid, MotionEvent.ACTION_MOVE, 50, 50);
        touch(grid, MotionEvent.ACTION_MOVE, 250, 50);
        assertEquals("[b, c, a, add]", grid.getItems().toString());
        // over the fixed tile nothing moves
        touch(grid, MotionEvent.ACTION_MOVE, 350, 50);
        assertEquals("[b, c, a, add]", grid.getItems().toString());
        // Releasing reports the dragged tile exactly once.
        touch(grid, MotionEvent.ACTION_UP, 350, 50);
        assertEquals("[a]", drops.toString());
    }

    /**
     * Builds one event at the given point with metastate 0 and sends it through
     * dispatchTouchEvent, so the grid's own interception and handling run. The event is then
     * recycled.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
