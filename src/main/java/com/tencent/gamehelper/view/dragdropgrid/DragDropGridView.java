/*
 * Lays out adapter views as square cells and lets the user reorder them by dragging. The cells
 * list, not the child order, sets each cell's place, so a reorder only edits that list and
 * requests a layout. A successful long press stores dragView, and from then on dispatchTouchEvent
 * consumes every event. Moves shift the cell into the slot under the finger and make it follow,
 * while a release or cancel puts it back in place. getItems reads the tags in cells order, so it
 * reflects the result of a drag.
 */
package com.tencent.gamehelper.view.dragdropgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of square cells, getColumnCount() per row. Each cell's view carries its item as tag.
 * While editable, a long press picks a non-fixed cell up; dragging it over another non-fixed cell
 * moves it to that place, and on release the item touch listener gets the drop.
 */
public class DragDropGridView extends ViewGroup {
    private DragDropGridAdapter adapter;
    private final List<View> cells = new ArrayList<>();
    private boolean editable;
    private OnClickListener itemClickListener;
    private OnTouchListener itemTouchListener;
    private View dragView;
    private float dragStartX;
    private float dragStartY;

    public DragDropGridView(Context context) {
        super(context);
    }

    public DragDropGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragDropGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGridAdapter(DragDropGridAdapter adapter) {
        this.adapter = adapter;
        // Setting an adapter rebuilds all cells at once; a later data change needs refreshItems.
        refreshItems();
    }

    public void setItemClickListener(OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setItemTouchListener(OnTouchListener listener) {
        itemTouchListener = listener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** Items in their current order on the grid. */
    public List<Object> getItems() {
        List<Object> items = new ArrayList<>();
        for (View cell : cells) {
            items.add(cell.getTag());
        }
        return items;
    }

    /** Builds the cells again from the adapter. */
    public void refreshItems() {
        removeAllViews();
        cells.clear();
        // Clearing dragView ends any drag in progress, since its cell has just been removed.
        dragView = null;
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final View cell = adapter.getView(i);
            cell.setTag(adapter.getItem(i));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(v);
                    }
                }
            });
            cell.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed when the grid is not
                    // editable or the cell is fixed, so no drag starts.
                    if (!editable || adapter.isFixedItem(v)) {
                        return false;
                    }
                    dragView = v;
                    // NaN tells the first ACTION_MOVE to record where the finger is relative to
                    // the cell centre.
                    dragStartX = Float.NaN;
                    v.bringToFront();
                    v.setAlpha(0.7f);
                    return true;
                }
            });
            cells.add(cell);
            addView(cell);
        }
    }

    private int columns() {
        // A column count below 1 is treated as 1, so the divisions below never divide by zero.
        return adapter == null ? 1 : Math.max(1, adapter.getColumnCount());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = width / columns();
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (View child : cells) {
            child.measure(spec, spec);
        }
        // Rows round up: 7 cells in 3 columns give 3 rows, and with a width of 300 each cell is
        // 100, so the height is 300.
        int rows = (cells.size() + columns() - 1) / columns();
        setMeasuredDimension(width, rows * cell);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = (r - l) / columns();
        for (int i = 0; i < cells.size(); i++) {
            View child = cells.get(i);
            int x = (i % columns()) * cell;
            int y = (i / columns()) * cell;
            child.layout(x, y, x + cell, y + cell);
        }
    }

    /** Cell index under a point, or -1. */
    private int indexAt(float x, float y) {
        int cell = getWidth() / columns();
        // Points left of, above or right of the grid are outside; points below it give an index
        // past the end and are caught on the next line.
        if (cell <= 0 || x < 0 || y < 0 || x >= getWidth()) {
            return -1;
        }
        // With cell 100 and 3 columns, the point (150, 250) gives row 2, column 1, index 7, which
        // becomes -1 when there are only 7 cells.
        int index = (int) (y / cell) * columns() + (int) (x / cell);
        return index < cells.size() ? index : -1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dragView == null) {
            return super.dispatchTouchEvent(ev);
        }
        // Stops parents such as scroll containers from taking the gesture while a cell is dragged.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (Float.isNaN(dragStartX)) {
                    // Stores the finger's offset from the cell centre less the current
                    // translation, so on this first move the translation set below stays the same
                    // and the cell does not jump.
                    dragStartX = ev.getX() - dragView.getTranslationX() - dragView.getLeft() - dragView.getWidth() / 2f;
                    dragStartY = ev.getY() - dragView.getTranslationY() - dragView.getTop() - dragView.getHeight() / 2f;
                }
                int target = indexAt(ev.getX(), ev.getY());
                // Fixed cells are never a target, so they keep their slots; the dragged cell takes
                // the target index and every cell in between shifts by one.
                if (target >= 0 && target != cells.indexOf(dragView) && !adapter.isFixedItem(cells.get(target))) {
                    cells.remove(dragView);
                    cells.add(target, dragView);
                    requestLayout();
                }
                // The translation is measured from the cell's current left and top, so after a
                // relayout moves its slot the cell still stays under the finger.
                dragView.setTranslationX(ev.getX() - dragStartX - dragView.getLeft() - dragView.getWidth() / 2f);
                dragView.setTranslationY(ev.getY() - dragStartY - dragView.getTop() - dragView.getHeight() / 2f);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                View dropped = dragView;
                dragView = null;
                dropped.setTranslationX(0);
                dropped.setTranslationY(0);
                dropped.setAlpha(1f);
                dropped.setPressed(false);
                requestLayout();
                // Only a real release reports the drop; a cancel just resets the cell.
                if (itemTouchListener != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    itemTouchListener.onTouch(dropped, ev);
                }
                return true;
            default:
                return true;
        }
    }
}
