/*
 * Circular progress ring: onDraw strokes a full circle in the track colour and then an arc in the
 * progress colour, starting at the top and sweeping counter-clockwise by the progress angle.
 * doDraw animates a "progress" property from 0 to a given percentage over two seconds, and the
 * animator drives setProgress, which turns each percentage into degrees and redraws.
 */
package com.tencent.gamehelper.ui.personhomepage.homepageview.dnfhomepage;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.utils.ImageOptions;

public final class DNFRateCircle extends View {

    private static final String TAG = "homepage|" + DNFRateCircle.class.getSimpleName();

    private int strokeWidth;
    private Paint paint = new Paint();

    public DNFRateCircle(Context context) {
        this(context, null);
    }

    public DNFRateCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DNFRateCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        // Stroke width is 10 dp in pixels; onDraw takes half of it off the radius so the stroke
        // stays inside the view.
        strokeWidth = ImageOptions.dpToPx(context, 10);
    }

    private RectF rect = new RectF();
    private static int trackColor = Color.parseColor("#ededed");
    private static int progressColor= Color.parseColor("#f94509");
    protected float progress;

    @Override
    protected void onDraw(Canvas canvas) {
        // Both centre coordinates come from the width, so the ring is centred only in a square
        // view; width 200 px with stroke 30 px gives center 100 and radius 85.
        int center = getWidth()/2;
        float radius = center - strokeWidth / 2;

        paint.setColor(trackColor); // 背景颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(strokeWidth); // 设置圆环的宽度
        paint.setAntiAlias(true); // 消除锯齿
        paint.setStrokeCap(Paint.Cap.ROUND); // 设置笔刷的样式
        canvas.drawCircle(center, center, radius, paint); // 画出圆环


        paint.setColor(progressColor);
        // progress holds degrees here, so a value of 180 draws half the ring.
        rect.set(center - radius, center - radius, center + radius, center + radius);
        canvas.drawArc(rect, -90, -progress, false, paint); // 进度开始角度：-90° 逆时针
    }

    /**
     * Setter for the "progress" property animator: converts a percentage to sweep degrees.
     */
    public void setProgress(float frames) {
        progress = (360 * frames) / 100;
        invalidate();
    }

    /**
     * The argument is a percentage: 50 animates the sweep from 0 to 180 degrees as the animator
     * calls setProgress with intermediate values. The direct assignment only feeds the log line
     * and is replaced by the animator's first setProgress call.
     */
    public void doDraw(float frames) {
        progress = frames;
        TLog.f(TAG, "doDraw, progress=" + progress);
        AnimatorSet animSet = new AnimatorSet();
        // The property name must match setProgress(float), which ObjectAnimator finds by
        // reflection; renaming the setter would stop the animation.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(this, "progress", 0, progress);
        anim1.setDuration(2000);
        anim1.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.playTogether(anim1);
        animSet.start();
    }
}
