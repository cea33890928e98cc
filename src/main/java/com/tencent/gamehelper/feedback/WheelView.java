/*
 * A ListView used as a picker. setViewAdapter wraps a WheelAdapter in a BaseAdapter. A tapped row
 * goes through setCurrentItem, which checks the row, scrolls to it and notifies the listener. When
 * the height is not exact, onMeasure sizes the view to visibleItems rows. When shadow colours are
 * set, dispatchDraw paints gradient bands over the top and bottom thirds, on top of the rows.
 */
package com.tencent.gamehelper.feedback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * A picker showing visibleItems rows of a WheelAdapter at a time, faded towards its edges; the
 * row tapped, or set with setCurrentItem, is the selected one.
 */
public class WheelView extends ListView {

    public interface OnWheelSelectListener {
        void onSelected(WheelView wheelView, int item, int position);
    }

    private WheelAdapter wheelAdapter;
    private OnWheelSelectListener selectListener;
    private int visibleItems = 5;
    private int[] shadowColors;
    private final Paint shadowPaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dropping the divider keeps the rows touching, which matches onMeasure's height of rows
        // alone.
        setDivider(null);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setCurrentItem(position);
            }
        });
    }

    public void setWheelBackground(int resId) {
        setBackgroundResource(resId);
    }

    public void setWheelForeground(int resId) {
        // The list selector, drawn on the checked or pressed row, serves as the wheel's
        // foreground.
        setSelector(resId);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        // requestLayout makes onMeasure recompute the height with the new row count.
        requestLayout();
    }

    public void setShadowColor(int start, int middle, int end) {
        shadowColors = new int[]{start, middle, end};
        // invalidate makes dispatchDraw repaint the bands with the new colours.
        invalidate();
    }

    public void setViewAdapter(WheelAdapter adapter) {
        wheelAdapter = adapter;
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return wheelAdapter.getItemsCount();
            }

            @Override
            public Object getItem(int position) {
                // Both getItem and getItemId return the position itself, so rows are identified
                // only by their index.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return wheelAdapter.getItem(position, convertView, parent);
            }
        });
    }

    public void setOnWheelSelectListener(OnWheelSelectListener listener) {
        selectListener = listener;
    }

    public void setCurrentItem(int position) {
        // Calls with no adapter or an out-of-range position are ignored and the listener is not
        // called; with 10 rows, position 10 is dropped.
        if (wheelAdapter == null || position < 0 || position >= wheelAdapter.getItemsCount()) {
            return;
        }
        setItemChecked(position, true);
        setSelection(position);
        if (selectListener != null) {
            // The same index is passed as both item and position.
            selectListener.onSelected(this, position, position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // As tall as visibleItems rows of the first row's height.
        if (getChildCount() > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Only the first row's height is used, e.g. a 40px row with visibleItems 5 gives
            // 200px; an exact height spec or an empty list keeps ListView's own measurement.
            setMeasuredDimension(getMeasuredWidth(), getChildAt(0).getMeasuredHeight() * visibleItems);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadowColors != null && getHeight() > 0) {
            // The bands cover a third of the height each, e.g. a 300px view gets a band over 0–100
            // and another over 200–300.
            int edge = getHeight() / 3;
            // With null positions, the three colours are spread evenly, starting at the top edge.
            shadowPaint.setShader(new LinearGradient(0, 0, 0, edge, shadowColors, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), edge, shadowPaint);
            // This gradient runs upward from the bottom edge, so the start colour sits at both
            // outer edges and the end colour faces the middle.
            shadowPaint.setShader(new LinearGradient(0, getHeight(), 0, getHeight() - edge, shadowColors, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, getHeight() - edge, getWidth(), getHeight(), shadowPaint);
        }
    }
}
