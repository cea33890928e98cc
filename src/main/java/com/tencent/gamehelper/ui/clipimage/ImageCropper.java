/*
 * Runs three steps through startActivityForResult: an album pick or a camera capture, then a crop
 * in ClipImageActivity, then the callback. Requests go through the fragment if one was given,
 * otherwise through the activity. The host that receives the results must forward them to
 * handleActivityResult. The album path comes from the returned Uri and the camera path from the
 * imagePath set in takePhoto. startClip then asks for a crop named "crop_" plus the source file
 * name.
 */
package com.tencent.gamehelper.ui.clipimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.tencent.gamehelper.utils.BitmapUtils;

import java.io.File;
import java.io.IOException;

/**
 * Picks a picture from the album or the camera, has ClipImageActivity crop it and hands the cropped
 * file to the callback. The host (an activity or a fragment) forwards its activity results to
 * handleActivityResult.
 */
public class ImageCropper {
    public static final int REQUEST_ALBUM = 10001;
    public static final int REQUEST_CAMERA = 10002;
    /**
     * These codes must not clash with other requests the host makes, because handleActivityResult
     * tells the steps apart by code alone.
     */
    public static final int REQUEST_CROP = 10000;

    private Activity activity;
    private Fragment fragment;
    private ImageSelectCallback callback;
    /** The camera's output file, kept across recreation by the host's saved state. */
    private String imagePath;
    /**
     * Set to REQUEST_ALBUM or REQUEST_CAMERA just before the crop starts, then passed to the
     * callback as its code, because the crop result does not say which picker was used.
     */
    private int source;

    public ImageCropper(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void setCallback(ImageSelectCallback callback) {
        this.callback = callback;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    private Context getContext() {
        // With a fragment, its activity is the context; that is null while the fragment is
        // detached.
        return fragment != null ? fragment.getActivity() : activity;
    }

    private void startForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void pickFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startForResult(intent, REQUEST_ALBUM);
    }

    public void takePhoto() {
        try {
            File file = BitmapUtils.createImageFile(getContext());
            // Stored before the camera starts, because the file path is not read from the camera's
            // result intent and must last until REQUEST_CAMERA returns.
            imagePath = file.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startForResult(intent, REQUEST_CAMERA);
        } catch (IOException e) {
            e.printStackTrace();
            Context context = getContext();
            if (context != null) {
                Toast.makeText(context, "Unable to create a file for the photo", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel at any step ends the flow quietly, with no callback.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_ALBUM) {
            // The returned Uri is turned into a file path; a null path (no data, or a Uri that
            // cannot be resolved) drops the result.
            String path = data != null ? getPathFromUri(getContext(), data.getData()) : null;
            if (path != null) {
                source = REQUEST_ALBUM;
                startClip(path);
            }
        } else if (requestCode == REQUEST_CAMERA) {
            // Checks that the file exists, so a camera that answered OK without writing it does
            // not start a crop.
            if (imagePath != null && new File(imagePath).exists()) {
                source = REQUEST_CAMERA;
                startClip(imagePath);
            }
        } else if (requestCode == REQUEST_CROP && data != null) {
            String result = data.getStringExtra("KEY_CROP_IMAGE_RESULT_PATH");
            if (result != null && callback != null) {
                callback.onImageSelected(source, result);
            }
        }
    }

    private void startClip(String path) {
        Intent intent = new Intent(getContext(), ClipImageActivity.class);
        intent.putExtra("KEY_CROP_IMAGE_ORIGIN_PATH", path);
        // For a camera file "IMG_1.jpg" the crop is saved as "crop_IMG_1.jpg".
        intent.putExtra("KEY_CROP_IMAGE_RESULT_NAME", "crop_" + new File(path).getName());
        startForResult(intent, REQUEST_CROP);
    }

    /** The file path behind a picker's content or file Uri, or null. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already holds the path; content Uris are looked up through the media DATA
        // column below.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally, so the cursor is released on the return path too.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
