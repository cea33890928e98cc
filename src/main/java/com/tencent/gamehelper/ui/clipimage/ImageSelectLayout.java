/*
 * Inflates a sheet with camera, album, cancel and shadow targets, and starts hidden. Every tap
 * hides the sheet first; camera and album then start the matching ImageCropper step, while cancel
 * and the shadow only close it. The cropper is built by init or bindFragment, which must run
 * before setCallback, a tap or any getter, since they all use it.
 */
package com.tencent.gamehelper.ui.clipimage;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.gamehelper.dnf.R;

/**
 * The "take a photo / pick from the album" sheet over a page. Its host (init for an activity,
 * bindFragment for a fragment) gets the picker results and hands them to getImageCropper().
 */
public class ImageSelectLayout extends FrameLayout implements View.OnClickListener {
    private ImageCropper imageCropper;

    public ImageSelectLayout(Context context) {
        this(context, null);
    }

    public ImageSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this layout, so the sheet's views fill it.
        LayoutInflater.from(context).inflate(R.layout.clipimage_select_layout, this, true);
        findViewById(R.id.image_select_camera).setOnClickListener(this);
        findViewById(R.id.image_select_album).setOnClickListener(this);
        findViewById(R.id.image_select_cancel).setOnClickListener(this);
        findViewById(R.id.image_select_shadow).setOnClickListener(this);
        // Stays hidden until show is called.
        setVisibility(GONE);
    }

    public void init(Activity activity) {
        imageCropper = new ImageCropper(activity, null);
    }

    public void bindFragment(Fragment fragment) {
        // With a fragment host, requests go through the fragment, so results come back to its
        // onActivityResult.
        imageCropper = new ImageCropper(null, fragment);
    }

    public ImageSelectLayout setCallback(ImageSelectCallback callback) {
        imageCropper.setCallback(callback);
        return this;
    }

    public ImageCropper getImageCropper() {
        return imageCropper;
    }

    /**
     * The camera file path, which ImageCropper keeps so the host can save and restore it.
     */
    public String getImagePath() {
        return imageCropper.getImagePath();
    }

    public String getResultPath() {
        return getImagePath();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Hidden before any action; cancel and shadow taps do nothing else.
        hide();
        int id = v.getId();
        if (id == R.id.image_select_camera) {
            imageCropper.takePhoto();
        } else if (id == R.id.image_select_album) {
            imageCropper.pickFromAlbum();
        }
    }
}
