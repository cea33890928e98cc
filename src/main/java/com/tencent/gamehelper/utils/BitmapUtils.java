package com.tencent.gamehelper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.config.AppInitializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Bitmap and byte files on disk: the app's cache directory, image files for the camera, and
 * hashes that name uploaded files.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            TLog.e(TAG, "saveBitmap " + path, e);
            return false;
        }
    }

    /** The decoded file, or null when it is missing or not an image. */
    public static Bitmap loadBitmap(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The image at this file path (the ad pages pass the PNG GameButtonScene saved), else the one
     * the image loader keeps on disk for this URL, or null when it has none.
     */
    public static Bitmap getBitmap(String url) {
        if (url != null && new File(url).isFile()) {
            return loadBitmap(url);
        }
        if (url == null || !ImageLoader.getInstance().isInited()) {
            return null;
        }
        File file = ImageLoader.getInstance().getDiskCache().get(url);
        return file == null ? null : loadBitmap(file.getAbsolutePath());
    }

    public static String getCachePath() {
        File dir = AppInitializer.getInstance().getContext().getCacheDir();
        return dir == null ? null : dir.getAbsolutePath();
    }

    /** A file in the cache directory named by the hash of the key. */
    public static String getCachePath(String key) {
        String dir = getCachePath();
        return dir == null ? null : dir + File.separator + md5(key.getBytes());
    }

    public static String getCacheFilePath(String fileName) {
        String dir = getCachePath();
        return dir == null ? null : dir + File.separator + fileName;
    }

    /** The file at path; with create, its parent directories and the empty file are made. */
    public static File getFile(String path, boolean create) {
        File file = new File(path);
        if (create && !file.exists()) {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                TLog.e(TAG, "getFile " + path, e);
            }
        }
        return file;
    }

    /** A new empty JPEG file in the pictures directory, for the camera to write into. */
    public static File createImageFile(Context context) throws IOException {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return File.createTempFile("JPEG_" + stamp + "_", ".jpg", dir);
    }

    /** The file name without its last extension ("a.b.png" gives "a.b"). */
    public static String getBaseName(File file) {
        if (file == null) {
            return null;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** MD5 of the file's content; of the path when the file cannot be read. */
    public static String getFileHash(String path) {
        byte[] data = readBytes(path);
        return md5(data != null ? data : path.getBytes());
    }

    public static String getFileKey(String path) {
        return getFileHash(path);
    }

    public static String getFileNameHash(String path) {
        return md5(path.getBytes());
    }

    public static boolean writeBytes(byte[] data, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            TLog.e(TAG, "writeBytes " + path, e);
            return false;
        }
    }

    /** The whole file, or null when it cannot be read. */
    public static byte[] readBytes(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
