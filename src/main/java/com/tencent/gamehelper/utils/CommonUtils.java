/*
 * Picture helpers used around fragments and views. The album and the camera are started with
 * request codes 10000 and 10001. The caller's result handler then reads the album answer through
 * getImagePath and keeps the path returned for the camera. getImageSuffix tells an image's type
 * from its header bytes, and convertPngToJpg shrinks a picture and flattens it into a JPEG.
 * displayImage checks the image loader's memory cache under the caller's key before loading, holds
 * the target view only weakly, and sets the bitmap as the picture of an ImageView or as the
 * background of any other view.
 */
package com.tencent.gamehelper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.ui.personhomepage.HeadPagerActivity;
import com.tencent.gamehelper.view.photoview.ImgUri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Picture helpers of the chat, moment and drawer screens: picking a picture from the album or the
 * camera (request codes 10000 and 10001), the recent pictures, a picture's type from its first
 * bytes, PNG to JPEG, the photo viewer, and loading an image into a view under a cache key.
 */
public class CommonUtils {

    /** Opens the album for the fragment; the answer comes as request code 10000 (see getImagePath). */
    public static void bindFragment(Activity activity, Fragment fragment, boolean fromChat) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The picked picture comes back to this fragment's onActivityResult with request code
        // 10000.
        fragment.startActivityForResult(intent, 10000);
    }

    /**
     * Opens the camera for the fragment (request code 10001) and returns the path the photo is
     * written to.
     */
    public static String loadFragmentTitle(Activity activity, Fragment fragment, boolean fromChat) {
        // Photos are kept in a "camera" folder under the external cache directory.
        File dir = new File(activity.getExternalCacheDir(), "camera");
        dir.mkdirs();
        // The millisecond timestamp gives each shot its own file name, so an earlier photo is not
        // overwritten.
        File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // The camera app gets a content URI rather than a raw path; FileProvider only accepts an
        // authority that is declared as a provider.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Without this write grant, the camera app cannot write into the URI it was given.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, 10001);
        // Nothing exists at this path yet; the camera fills it only after it answers code 10001,
        // so the caller must keep the path until then.
        return photo.getAbsolutePath();
    }

    /** The file path of the picture the album answered with, null when there is none. */
    public static String getImagePath(Context context, Intent data) {
        Uri uri = data != null ? data.getData() : null;
        if (uri == null) {
            return null;
        }
        // A file URI already carries the path; any other URI is resolved through the media store's
        // DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read, and an empty cursor gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Paths of the newest pictures on the device, at most count. */
    public static List<String> getRecentPicPaths(Context context, int count) {
        List<String> paths = new ArrayList<String>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            // The newest pictures come first because of the DATE_ADDED DESC order; a count of zero
            // or less returns an empty list.
            while (cursor.moveToNext() && paths.size() < count) {
                String path = cursor.getString(0);
                // Rows whose file is gone are skipped, so fewer than count paths can come back
                // even when the store has more rows.
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    paths.add(path);
                }
            }
            cursor.close();
        }
        return paths;
    }

    /** "jpg", "png", "gif", "bmp" or "webp" from the stream's first bytes (the stream is closed); null otherwise. */
    public static String getImageSuffix(InputStream in) {
        // Twelve bytes are read because the longest check below compares bytes up to index 11.
        byte[] head = new byte[12];
        int n = 0;
        try {
            int r;
            // A single read may return fewer bytes than asked, so reading repeats until the buffer
            // is full or the stream ends.
            while (n < head.length && (r = in.read(head, n, head.length - n)) > 0) {
                n += r;
            }
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed here on every path, so the caller cannot reuse it.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The checks run in order and the first match wins; each one first confirms that n bytes
        // were actually read, so a short stream cannot match.
        if (n >= 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff) {
            return "jpg";
        }
        if (n >= 8 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (n >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "gif";
        }
        if (n >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        if (n >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "webp";
        }
        return null;
    }

    /**
     * Returns the same result as getImageSuffix.
     */
    public static String getImageType(InputStream in) {
        return getImageSuffix(in);
    }

    /**
     * Writes the PNG at path as a JPEG at newPath on a white background, its longer side at most
     * maxLineLength pixels (0: kept). 0 on success, -1 otherwise.
     */
    public static int convertPngToJpg(String path, int maxLineLength, String newPath) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // This is the longer side from a bounds-only decode; zero or less means the file could not
        // be read as an image, and -1 is returned.
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        if (longer <= 0) {
            return -1;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Sampling doubles while the halved longer side still reaches the limit. Longer side 3000
        // with limit 1000: 1500 reaches it, so 2; 750 does not, so decoding happens at 1500.
        while (maxLineLength > 0 && longer / (options.inSampleSize * 2) >= maxLineLength) {
            options.inSampleSize *= 2;
        }
        Bitmap png = BitmapFactory.decodeFile(path, options);
        if (png == null) {
            return -1;
        }
        // Scale comes from the decoded size. For 1500 with limit 1000 it is 0.667, giving 1000.
        // The cap at 1 keeps small pictures from being enlarged.
        float scale = maxLineLength > 0 ? Math.min(1f, maxLineLength * 1f / Math.max(png.getWidth(), png.getHeight())) : 1f;
        // The floor of 1 keeps both sides valid for createBitmap even after heavy shrinking.
        int width = Math.max(1, Math.round(png.getWidth() * scale));
        int height = Math.max(1, Math.round(png.getHeight() * scale));
        // RGB_565 has no alpha, so the canvas is filled white first and transparent PNG pixels end
        // up white.
        Bitmap jpg = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(jpg);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(Bitmap.createScaledBitmap(png, width, height, true), 0, 0, null);
        OutputStream out = null;
        try {
            out = new FileOutputStream(newPath);
            // JPEG quality is 90. A false result from compress gives -1, the same as a write
            // error.
            return jpg.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Shows the pictures from index in the photo viewer (HeadPagerActivity, preview type type). */
    public static void openPhotoViewer(Context context, ArrayList<ImgUri> images, int index, int type,
                                       boolean withoutSave, boolean newTask) {
        Intent intent = new Intent(context, HeadPagerActivity.class);
        intent.putExtra("IMG_PREVIEW_TYPE", type);
        intent.putExtra("IMG_PREVIEW_DATA", images);
        intent.putExtra("IMG_PREVIEW_INDEX", index);
        intent.putExtra("PREVIEW_WITHOUT_SAVE_FUNCTION", withoutSave);
        // An Activity can only be started from a non-Activity context with FLAG_ACTIVITY_NEW_TASK,
        // so that context always gets the flag.
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Loads url into the view (an ImageView's picture, else its background). The bitmap is kept in
     * the memory cache under cacheKey, and a loaded url is stored under urlPrefKey (when given) so
     * that the caller can fall back to it.
     */
    public static void displayImage(final String url, final String cacheKey, final String urlPrefKey,
                                    final WeakReference<? extends View> viewRef, DisplayImageOptions options,
                                    final ImageLoadingListener listener) {
        // An empty url does nothing at all: nothing is shown and the listener is not called.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The lookup uses the caller's cacheKey, not the url. A hit is shown and reported as
        // complete at once, without loading.
        Bitmap cached = ImageLoader.getInstance().getMemoryCache().get(cacheKey);
        if (cached != null) {
            // The view may already be collected; show then does nothing, and the listener receives
            // null for the view.
            show(viewRef.get(), cached);
            if (listener != null) {
                listener.onLoadingComplete(url, viewRef.get(), cached);
            }
            return;
        }
        // loadImage does not bind a view. Each callback passes the weakly held view to the
        // caller's listener instead of the loader's own view argument.
        ImageLoader.getInstance().loadImage(url, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (listener != null) {
                    listener.onLoadingStarted(imageUri, viewRef.get());
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (listener != null) {
                    listener.onLoadingFailed(imageUri, viewRef.get(), failReason);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (bitmap != null) {
                    // Storing under cacheKey lets the next call for that key take the memory-cache
                    // shortcut above.
                    ImageLoader.getInstance().getMemoryCache().put(cacheKey, bitmap);
                    if (!TextUtils.isEmpty(urlPrefKey)) {
                        // The url is written to preferences only after a successful load, so that
                        // key always holds a url that loaded before.
                        AppPrefs.getInstance().putString(urlPrefKey, url);
                    }
                    show(viewRef.get(), bitmap);
                }
                // The listener is called even when the bitmap is null.
                if (listener != null) {
                    listener.onLoadingComplete(imageUri, viewRef.get(), bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (listener != null) {
                    listener.onLoadingCancelled(imageUri, viewRef.get());
                }
            }
        });
    }

    /**
     * Delegates to displayImage with the same arguments.
     */
    public static void loadImage(String url, String cacheKey, String urlPrefKey, WeakReference<ImageView> viewRef,
                                 DisplayImageOptions options, ImageLoadingListener listener) {
        displayImage(url, cacheKey, urlPrefKey, viewRef, options, listener);
    }

    private static void show(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else if (view != null) {
            // A view that is not an ImageView gets the bitmap as its background, wrapped with the
            // view's resources so the drawable uses the view's screen density.
            view.setBackgroundDrawable(new android.graphics.drawable.BitmapDrawable(view.getResources(), bitmap));
        }
    }
}
