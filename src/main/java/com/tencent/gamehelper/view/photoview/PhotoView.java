/*
 * Draws the drawable through drawMatrix, which is baseMatrix (the drawable fitted and centred in
 * the view, rebuilt whenever the drawable or the size changes) followed by zoomMatrix (the user's
 * zoom and pan). Every gesture edits zoomMatrix and then calls applyMatrix. applyMatrix shifts the
 * result so the image is centred on any axis where it is smaller than the view, and leaves no gap
 * at the view's edges on any axis where it is larger. The scale that getScale reads comes from
 * zoomMatrix alone, so 1 means fitted. loadImage uses Universal Image Loader and can show a small
 * image before the full one.
 */
package com.tencent.gamehelper.view.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Full-screen image that fits the view and can be zoomed: pinch between 1x and 4x, double tap
 * to switch between 1x and 2x, drag while zoomed. A single tap goes to the click listener.
 */
public class PhotoView extends ImageView {
    /**
     * Scales are relative to the fitted size, not to the image's pixels.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Fitted placement only; user gestures never touch it.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan in view coordinates; applyMatrix also writes its edge correction
     * here.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * baseMatrix then zoomMatrix, rebuilt on each applyMatrix and handed to setImageMatrix.
     */
    private final Matrix drawMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        super(context);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // MATRIX is the scale type under which ImageView draws with setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // The factor is clamped so the resulting scale stays between 1 and 4. At scale 3,
                // a pinch factor of 1.5 becomes 4/3, and a factor of 0.2 becomes 1/3.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed taps wait out the double-tap timeout, so a double tap never also
                // clicks.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 goes straight back to fitted; otherwise the image zooms to 2x
                // about the tapped point.
                if (getScale() > 1f) {
                    zoomMatrix.reset();
                } else {
                    zoomMatrix.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At 1x a drag is not consumed, so the image does not pan.
                if (getScale() <= 1f) {
                    return false;
                }
                // GestureDetector gives the distance as previous minus current position, so it is
                // negated to follow the finger.
                zoomMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
    }

    /** Back to 1x with the image fitted. */
    public void reset() {
        zoomMatrix.reset();
        applyMatrix();
    }

    public void loadImage(ImgUri uri) {
        // The default options cache in memory and on disc.
        loadImage(uri, false, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build());
    }

    /**
     * Loads uri.image into this view. Unless direct is set, the small image (uri.avatar) is
     * shown first while the full one loads.
     */
    public void loadImage(ImgUri uri, boolean direct, final DisplayImageOptions options) {
        if (uri == null) {
            return;
        }
        final String full = uri.image;
        // The small image is shown first unless direct is set or there is no small image. The full
        // image follows whether the small one loads or fails.
        if (!direct && !TextUtils.isEmpty(uri.avatar)) {
            ImageLoader.getInstance().displayImage(uri.avatar, this, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    displayFull(full, options);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    displayFull(full, options);
                }
            });
        } else {
            displayFull(full, options);
        }
    }

    private void displayFull(String image, DisplayImageOptions options) {
        // An empty full image URL leaves whatever is already shown.
        if (!TextUtils.isEmpty(image)) {
            ImageLoader.getInstance().displayImage(image, this, options);
        }
    }

    /**
     * Only the x scale is read, since zoomMatrix holds a uniform scale plus translation.
     */
    float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable is refitted; the current zoom is kept, then corrected by applyMatrix.
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        // Fitting needs positive view and intrinsic sizes. Otherwise the base stays identity and
        // the drawable is drawn at its own size.
        if (drawable != null && getWidth() > 0 && getHeight() > 0 && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            // CENTER fits the whole image and keeps its aspect ratio. A 1000×500 image in a
            // 500×800 view is scaled by 0.5 to 500×250 and placed 275 px down.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** Shows base then zoom, keeping the zoomed image over the whole view where it is larger. */
    private void applyMatrix() {
        // Base comes first and zoom second, so zoom works in view coordinates, which matches the
        // gesture focus points.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0, dy = 0;
            // An axis that fits is centred. A 500×250 image in an 800 px tall view gets dy = 275 −
            // top.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            // The correction also goes into zoomMatrix, so the next gesture starts from the
            // corrected position.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // while zoomed the drags move the image, not the pager around it
        if (getParent() != null) {
            // The flag is set again on every event, so once the image is back at 1x a
            // single-finger drag can go to the parent again.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        // Always consuming keeps the rest of each gesture coming to this view.
        return true;
    }
}
