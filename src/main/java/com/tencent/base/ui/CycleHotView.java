package com.tencent.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring of sNum short radial lines in the largest centred square (rect); subclasses draw the
 * middle in drawCenterContent. When sweepLineArray is set, the first lines take its colours in
 * turn, marking a hot arc; the rest use linePaint.
 */
public class CycleHotView extends View {
    protected float strokeWidth;
    protected int sNum = 120;
    protected int[] sweepLineArray = {0xffff5a3c, 0xffff8a3c, 0xffffb43c};
    protected Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected RectF rect = new RectF();

    public CycleHotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CycleHotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokeWidth = dip2px(context, 2f);
        linePaint.setColor(0xff808080);
    }

    protected int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    protected int dip2pxInt(Context context, int dp) {
        return dip2px(context, dp);
    }

    /** Draws the middle of the ring; nothing by default. */
    protected void drawCenterContent(Canvas canvas) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        rect.set(left, top, left + size, top + size);

        float cx = rect.centerX();
        float cy = rect.centerY();
        float outer = size / 2f - strokeWidth;
        float inner = outer - strokeWidth * 3;
        linePaint.setStrokeWidth(strokeWidth);
        int baseColor = linePaint.getColor();
        for (int i = 0; i < sNum; i++) {
            double angle = 2 * Math.PI * i / sNum - Math.PI / 2;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            if (sweepLineArray != null && i < sweepLineArray.length) {
                linePaint.setColor(sweepLineArray[i]);
            } else {
                linePaint.setColor(baseColor);
            }
            canvas.drawLine(cx + inner * cos, cy + inner * sin, cx + outer * cos, cy + outer * sin, linePaint);
        }
        linePaint.setColor(baseColor);
        drawCenterContent(canvas);
    }
}
