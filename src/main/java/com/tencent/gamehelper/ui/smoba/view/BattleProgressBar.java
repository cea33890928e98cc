package com.tencent.gamehelper.ui.smoba.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat rounded bar filled from the left to progress percent (0 to 100) of its width, in a
 * left-to-right gradient of up to three colours over a light grey track. The fill can grow from
 * zero to its value in an animation.
 */
public class BattleProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress;
    /** The part of progress drawn now: 1 when no animation runs. */
    private float shown = 1f;
    private int[] colors = new int[]{Color.parseColor("#477CD1"), Color.parseColor("#1EDFD7")};

    public BattleProgressBar(Context context) {
        this(context, null);
    }

    public BattleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#EEEEEE"));
    }

    public float getProgress() {
        return progress;
    }

    /** Clamped to 0..100; NaN (a missing value) draws an empty bar. */
    public void setProgress(float progress) {
        this.progress = Float.isNaN(progress) ? 0 : Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** Start, end and an optional middle colour; a null start or end keeps the current one. */
    public void setGradientColors(Integer start, Integer end, Integer middle) {
        int from = start != null ? start : colors[0];
        int to = end != null ? end : colors[colors.length - 1];
        colors = middle != null ? new int[]{from, middle, to} : new int[]{from, to};
        invalidate();
    }

    /** Grows the fill from zero to the progress over duration ms, on the activity's UI thread. */
    public void startAnimation(Activity activity, int duration) {
        playProgressAnimation(activity, duration);
    }

    public void playProgressAnimation(Activity activity, final long duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(duration);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        shown = (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                animator.start();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float r = h / 2;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        canvas.drawRoundRect(rect, r, r, trackPaint);
        float fill = w * progress / 100 * shown;
        if (fill > 0) {
            rect.right = rect.left + fill;
            barPaint.setShader(new LinearGradient(rect.left, 0, rect.left + w, 0, colors, null, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(rect, r, r, barPaint);
        }
    }
}
