// Stand-in for the IM SDK's TIMImageUploader image compression (library code): decodes the source
// image and writes it again at the compression level asked for (each level takes 20 off the
// quality of 100), as PNG when the target name ends in .png, else as JPEG. Returns 0 on success,
// a negative number on failure.
package com.tencent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TIMImageUploader {
    private static final TIMImageUploader instance = new TIMImageUploader();

    public static TIMImageUploader getInstance() {
        return instance;
    }

    public int compressPic(String srcPath, String dstPath, int level) {
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            return -1;
        }
        Bitmap.CompressFormat format = dstPath.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        int quality = Math.max(10, 100 - 20 * level);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dstPath);
            return bitmap.compress(format, quality, out) ? 0 : -2;
        } catch (IOException e) {
            return -3;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
