/*
 * Draws the static chart frame and reports its geometry. getSize derives the outer radius from the
 * view's size and the label text size. notifyListener passes the data, that radius, the ring count
 * and the frame count to the listener. It runs after setData, setListener and each size change, so
 * those calls may come in any order. It fires only once a listener, data and a positive radius all
 * exist, and fires again on each later change.
 */
package com.tencent.gamehelper.view.hexagonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The frame of a hexagon chart: spanCount nested regular hexagons, the six axes and their labels.
 * Once it is laid out with data and a listener, it tells the listener its geometry so that a
 * DynamicHexagonView on top can draw the values to the same scale.
 */
public class RegularHexagonView extends View {
    private static final int SPAN_COUNT = 4;
    private static final int ANIMATION_FRAMES = 20;

    public interface HexagonListener {
        void onHexagonDraw(HexagonData data, int size, int spanCount, int needDrawNum);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private HexagonData data;
    private HexagonListener listener;

    public RegularHexagonView(Context context) {
        this(context, null);
    }

    public RegularHexagonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Line width and text size scale with screen density, so they keep the same physical size
        // across screens.
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(density);
        textPaint.setColor(0xFF666666);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(HexagonData data) {
        this.data = data;
        invalidate();
        notifyListener();
    }

    public void setListener(HexagonListener listener) {
        this.listener = listener;
        notifyListener();
    }

    /** Radius of the outer hexagon, leaving room for the labels. */
    int getSize() {
        // The labels get 1.5 text heights of margin: a 400 by 300 view with 24-pixel text gives
        // 150 - 36 = 114.
        return (int) (Math.min(getWidth(), getHeight()) / 2 - textPaint.getTextSize() * 1.5f);
    }

    private void notifyListener() {
        if (listener != null && data != null && getSize() > 0) {
            listener.onHexagonDraw(data, getSize(), SPAN_COUNT, ANIMATION_FRAMES);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        notifyListener();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = getSize();
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int span = 1; span <= SPAN_COUNT; span++) {
            Path path = new Path();
            for (int i = 0; i < 6; i++) {
                // Rings are evenly spaced; with size 114 their radii are 28.5, 57, 85.5 and 114.
                float[] p = HexagonData.point(cx, cy, i, size * span / (float) SPAN_COUNT);
                if (i == 0) {
                    path.moveTo(p[0], p[1]);
                } else {
                    path.lineTo(p[0], p[1]);
                }
            }
            path.close();
            canvas.drawPath(path, linePaint);
        }
        for (int i = 0; i < 6; i++) {
            float[] p = HexagonData.point(cx, cy, i, size);
            canvas.drawLine(cx, cy, p[0], p[1], linePaint);
            if (data != null && data.items[i] != null) {
                // Labels sit one text height beyond the outer corner, and the baseline drops by a
                // third of the text size to bring the text near that point.
                float[] label = HexagonData.point(cx, cy, i, size + textPaint.getTextSize());
                canvas.drawText(data.items[i].name, label[0], label[1] + textPaint.getTextSize() / 3, textPaint);
            }
        }
    }
}
