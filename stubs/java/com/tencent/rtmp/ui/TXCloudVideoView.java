// Stand-in for the RTMP SDK's TXCloudVideoView (video view widget): a FrameLayout holding the
// TextureView that hardware decoding renders into. It keeps that view at the video's aspect
// ratio, centred (the size comes from the decoder's OnVideoSizeChange message), takes the touch
// listener for its video surface, and shows a focus frame where the camera focuses.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    private final TextureView hwVideoView;
    private final View focusView;
    private int videoWidth;
    private int videoHeight;
    private final Runnable hideFocus = new Runnable() {
        @Override
        public void run() {
            focusView.setVisibility(View.GONE);
        }
    };

    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hwVideoView = new TextureView(context);
        addView(hwVideoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        focusView = new View(context);
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), Color.WHITE);
        focusView.setBackgroundDrawable(frame);
        focusView.setVisibility(View.GONE);
        addView(focusView, new LayoutParams(0, 0));
    }

    public TextureView getHWVideoView() {
        return hwVideoView;
    }

    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        hwVideoView.setSurfaceTextureListener(listener);
    }

    public void setGLOnTouchListener(View.OnTouchListener listener) {
        setOnTouchListener(listener);
    }

    /** A message from the player; a video size change re-fits the video view. */
    public void handleMessage(Intent intent) {
        if (intent != null && intent.hasExtra("width") && intent.hasExtra("height")) {
            videoWidth = intent.getIntExtra("width", 0);
            videoHeight = intent.getIntExtra("height", 0);
            adjustVideoSize();
        }
    }

    /** Fits the video view inside this view at the video's aspect ratio, centred. */
    public void adjustVideoSize() {
        int width = getWidth();
        int height = getHeight();
        LayoutParams params = (LayoutParams) hwVideoView.getLayoutParams();
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if ((long) width * videoHeight > (long) height * videoWidth) {
            params.height = height;
            params.width = (int) ((long) height * videoWidth / videoHeight);
        } else {
            params.width = width;
            params.height = (int) ((long) width * videoHeight / videoWidth);
        }
        hwVideoView.setLayoutParams(params);
    }

    /** Shows a square focus frame of the given size at (x, y) for a second. */
    public void onTouchFocus(int x, int y, int size) {
        LayoutParams params = (LayoutParams) focusView.getLayoutParams();
        params.width = size;
        params.height = size;
        params.leftMargin = x;
        params.topMargin = y;
        focusView.setLayoutParams(params);
        focusView.setVisibility(View.VISIBLE);
        removeCallbacks(hideFocus);
        postDelayed(hideFocus, 1000);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                adjustVideoSize();
            }
        });
    }
}
