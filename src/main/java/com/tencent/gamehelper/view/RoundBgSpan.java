/*
 * Measures and draws its text with a copy of the line's paint at 80% size. The text sits inside a
 * filled and then outlined rounded box, vertically centred in the line, and an empty gap follows
 * the box.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text smaller, in white, on a rounded rectangle: the background is filled with
 * bgColor and outlined with borderColor.
 */
public class RoundBgSpan extends ReplacementSpan {
    private final int bgColor;
    private final int borderColor;
    /**
     * Sizes are given in dp and converted to px: at density 2, padding is 6, radius 4 and gap 8.
     */
    private final float padding;
    private final float radius;
    private final float gap;

    public RoundBgSpan(Context context, int bgColor, int borderColor) {
        this.bgColor = bgColor;
        this.borderColor = borderColor;
        float density = context.getResources().getDisplayMetrics().density;
        padding = 3 * density;
        radius = 2 * density;
        gap = 4 * density;
    }

    /**
     * Works on a copy so the caller's paint keeps its size and colour.
     */
    private Paint tagPaint(Paint paint) {
        Paint p = new Paint(paint);
        p.setTextSize(paint.getTextSize() * 0.8f);
        return p;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Text width plus padding on both sides plus the trailing gap: 40 px of text at density 2
        // gives 40 + 12 + 8 = 60. fm is left unchanged, so the line height follows the surrounding
        // text.
        return (int) (tagPaint(paint).measureText(text, start, end) + 2 * padding + gap);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint p = tagPaint(paint);
        float width = p.measureText(text, start, end) + 2 * padding;
        Paint.FontMetrics fm = p.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float centerY = (top + bottom) / 2f;
        // The box is as tall as the text's ascent-to-descent height, plus half the padding above
        // and half below.
        RectF rect = new RectF(x, centerY - textHeight / 2 - padding / 2, x + width, centerY + textHeight / 2 + padding / 2);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        p.setColor(bgColor);
        canvas.drawRoundRect(rect, radius, radius, p);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(borderColor);
        // The stroke is drawn after the fill so that the border lies on top of it.
        canvas.drawRoundRect(rect, radius, radius, p);
        p.setStyle(Paint.Style.FILL);
        p.setColor(0xFFFFFFFF);
        // Places the baseline so that the glyphs' ascent-to-descent box is centred on centerY.
        canvas.drawText(text, start, end, x + padding, centerY - (fm.ascent + fm.descent) / 2, p);
    }
}
