/*
 * Decodes the source picture, crops and scales it once in onCreate, shows the result, and saves it
 * only when OK is tapped. The bitmap clip returns is kept in clipped, and onClick writes it as a
 * JPEG to the cache path from BitmapUtils. A missing path or a file that cannot be decoded ends
 * the activity at once with RESULT_CANCELED. Cancel, or a failed save, also answers
 * RESULT_CANCELED.
 */
package com.tencent.gamehelper.ui.clipimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.utils.BitmapUtils;

/**
 * Crops the picture at KEY_CROP_IMAGE_ORIGIN_PATH: the square in its middle (shapeType 0, for
 * avatars) or the whole picture scaled down (shapeType 1, for covers), at most MAX_SIZE px a side.
 * "OK" saves it under KEY_CROP_IMAGE_RESULT_NAME in the cache and answers
 * KEY_CROP_IMAGE_RESULT_PATH.
 */
public class ClipImageActivity extends BaseActivity implements View.OnClickListener {
    private static final int MAX_SIZE = 720;
    /**
     * Held from onCreate until onClick saves it.
     */
    private Bitmap clipped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        findViewById(R.id.clip_image_ok).setOnClickListener(this);
        findViewById(R.id.clip_image_cancel).setOnClickListener(this);
        String path = getIntent().getStringExtra("KEY_CROP_IMAGE_ORIGIN_PATH");
        int shapeType = getIntent().getIntExtra("shapeType", 0);
        // The whole file is decoded at full size before any cropping.
        Bitmap source = path != null ? BitmapFactory.decodeFile(path) : null;
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        clipped = clip(source, shapeType);
        ((ImageView) findViewById(R.id.clip_image_view)).setImageBitmap(clipped);
    }

    static Bitmap clip(Bitmap source, int shapeType) {
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap part = source;
        // Takes the centred square: for 1200x800 the side is 800 and the crop starts at x 200, y
        // 0. Square pictures and shapeType 1 skip this step.
        if (shapeType == 0 && w != h) {
            int side = Math.min(w, h);
            part = Bitmap.createBitmap(source, (w - side) / 2, (h - side) / 2, side, side);
        }
        // Scales down only. A longest side of 1600 gives a scale of 0.45, so 1600x900 becomes
        // 720x405.
        int longest = Math.max(part.getWidth(), part.getHeight());
        if (longest > MAX_SIZE) {
            float scale = MAX_SIZE / (float) longest;
            part = Bitmap.createScaledBitmap(part, Math.round(part.getWidth() * scale), Math.round(part.getHeight() * scale), true);
        }
        return part;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clip_image_ok) {
            String name = getIntent().getStringExtra("KEY_CROP_IMAGE_RESULT_NAME");
            // Falls back to "crop.jpg" when no name was passed.
            String resultPath = BitmapUtils.getCacheFilePath(name != null ? name : "crop.jpg");
            if (resultPath != null && BitmapUtils.saveBitmap(clipped, resultPath, Bitmap.CompressFormat.JPEG)) {
                setResult(RESULT_OK, new Intent().putExtra("KEY_CROP_IMAGE_RESULT_PATH", resultPath));
            } else {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
