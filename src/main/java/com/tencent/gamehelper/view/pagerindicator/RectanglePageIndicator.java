/*
 * Draws a centred row of equal bars, one per page that getPageCount reports, painting the bar at
 * getCurrentPage opaque white and the others white at alpha 0x66. Bar size and gap are fixed in dp
 * and turned into pixels once, in the constructor. contentLength gives the total row width, and
 * onDraw uses it to centre the row between the paddings.
 */
package com.tencent.gamehelper.view.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A row of short bars, one per real page of a (looping) banner pager; the current page's bar is
 * opaque white, the others translucent.
 */
public class RectanglePageIndicator extends PagerDots {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int barWidth;
    private final int barHeight;
    private final int gap;

    public RectanglePageIndicator(Context context) {
        this(context, null);
    }

    public RectanglePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectanglePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Bars are 12 by 2 dp with 4 dp gaps, truncated to whole pixels. At density 2 a bar is 24
        // by 4 px and a gap is 8 px.
        float density = getResources().getDisplayMetrics().density;
        barWidth = (int) (12 * density);
        barHeight = (int) (2 * density);
        gap = (int) (4 * density);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    int contentLength(int count) {
        // count bars plus count−1 gaps. Three pages at density 2 give 3·24 + 2·8 = 88 px. Zero or
        // negative counts give 0, so the gap term never goes negative.
        return count <= 0 ? 0 : count * barWidth + (count - 1) * gap;
    }

    @Override
    int contentThickness() {
        return barHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        int current = getCurrentPage();
        // Half the free inner width, rounded down, goes before the row. In a 400 px view with no
        // padding and 88 px of bars, the row starts at 156.
        int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentLength(count)) / 2;
        int top = getPaddingTop();
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? 0xFFFFFFFF : 0x66FFFFFF);
            // Each bar starts one bar width plus one gap after the previous one.
            int x = left + i * (barWidth + gap);
            canvas.drawRect(x, top, x + barWidth, top + barHeight, paint);
        }
    }
}
