/*
 * Draws page circles for PagerDots, which supplies the page count, the current page and the
 * measuring. The constructor reads colours, stroke width, radius, spacing and centring from styled
 * attributes, falling back to resource defaults. contentLength and contentThickness turn those
 * values into the size PagerDots measures, and onDraw uses the same numbers, so the measured size
 * and the drawing match.
 */
package com.tencent.gamehelper.view.pagerindicator;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.tencent.gamehelper.R2;
import com.tencent.gamehelper.dnf.R;

/**
 * A row of circles, one per page; the current page's circle is filled. Styled with the same
 * attributes as the home page's circle indicator (fillColor, pageColor, strokeColor, radius...).
 */
public class CirclePageIndicator extends PagerDots {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float pageSpacing;
    private final boolean centered;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = getResources();
        // indices follow the order of R2.styleable.attrs_WeApiCircleLoadingView
        TypedArray a = context.obtainStyledAttributes(attrs, R2.styleable.attrs_WeApiCircleLoadingView, defStyle, 0);
        centered = a.getBoolean(2, res.getBoolean(R.bool.default_circle_indicator_centered));
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(a.getColor(5, res.getColor(R.color.default_circle_indicator_page_color)));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(a.getColor(8, res.getColor(R.color.default_circle_indicator_stroke_color)));
        strokePaint.setStrokeWidth(a.getDimension(3, res.getDimension(R.dimen.default_circle_indicator_stroke_width)));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(a.getColor(4, res.getColor(R.color.default_circle_indicator_fill_color)));
        radius = a.getDimension(6, res.getDimension(R.dimen.default_circle_indicator_radius));
        // Without a spacing attribute, centres are three radii apart, which leaves one radius of
        // gap between circles.
        pageSpacing = a.getDimension(9, 3 * radius);
        a.recycle();
    }

    @Override
    int contentLength(int count) {
        // Covers the first to last centre plus one diameter and the stroke: 5 pages, radius 4,
        // spacing 12 and stroke 1 give 48 + 8 + 1 = 57.
        return count <= 0 ? 0 : (int) Math.ceil((count - 1) * pageSpacing + 2 * radius + strokePaint.getStrokeWidth());
    }

    @Override
    int contentThickness() {
        // One diameter plus the stroke width, rounded up.
        return (int) Math.ceil(2 * radius + strokePaint.getStrokeWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // x is the first circle's centre; without centring, the row starts at the left padding.
        float x = getPaddingLeft() + radius;
        if (centered) {
            // Half the spare width is added, so 100 pixels of content width and a 57-pixel row
            // move the row right by 21.5.
            x += (getWidth() - getPaddingLeft() - getPaddingRight() - contentLength(count)) / 2f;
        }
        // Circles are aligned to the top padding, not centred vertically.
        float y = getPaddingTop() + radius;
        for (int i = 0; i < count; i++) {
            float cx = x + i * pageSpacing;
            canvas.drawCircle(cx, y, radius, pagePaint);
            // The outline is skipped when the stroke width is zero.
            if (strokePaint.getStrokeWidth() > 0) {
                canvas.drawCircle(cx, y, radius, strokePaint);
            }
        }
        // The filled circle is drawn last, on top of the current page's circle.
        canvas.drawCircle(x + getCurrentPage() * pageSpacing, y, radius, fillPaint);
    }
}
