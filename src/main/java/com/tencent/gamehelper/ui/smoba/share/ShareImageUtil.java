/*
 * Saves a bitmap as a JPEG in the public DCIM folder for sharing: scaleBitmap caps the height,
 * BitmapUtil.processForShare runs on the result, and compressBitmapToFile writes it.
 * saveBitmapToGallery returns the absolute path, or null when the input is null or the write
 * fails.
 */
package com.tencent.gamehelper.ui.smoba.share;

import android.graphics.Bitmap;
import android.os.Environment;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.utils.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareImageUtil {

	public static String saveBitmapToGallery(Bitmap bmp){
		String path = null;
		Bitmap tempBmp = scaleBitmap(bmp);
		if(tempBmp != null){
			tempBmp = BitmapUtil.processForShare(tempBmp);
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), (System.currentTimeMillis()) + ".jpg");
			boolean result = false;
			try {
				result = compressBitmapToFile(tempBmp, new File(file.getAbsolutePath()), Bitmap.CompressFormat.JPEG, 100);
			} catch (Exception e) {
				TLog.printStackTrace(e);
			}
			if(result){
				path = file.getAbsolutePath();
			}
		}
		return path;
	}

	/**
	 * Keeps the aspect ratio while capping height at 4096: a 1080x8192 bitmap gets ratio 0.5 and
	 * becomes 540x4096. Shorter bitmaps still pass through createScaledBitmap at their own size.
	 */
	public static Bitmap scaleBitmap(Bitmap bmp){
		if(bmp == null)
			return null;
		Bitmap newBmp = null;
		int tempWidth = bmp.getWidth();
		int tempHeight = bmp.getHeight();
		int maxHeight = 4096;
		int targetWidth = tempWidth;
		int targetHeight = tempHeight;
		if(tempHeight > maxHeight){
			float ratio = maxHeight/((float)tempHeight);
			targetHeight = maxHeight;
			targetWidth = (int)(ratio * tempWidth);
		}
		newBmp = Bitmap.createScaledBitmap(bmp, targetWidth, targetHeight, true);
		return newBmp;
	}

	/**
	 * Creates missing parent folders and returns false if that fails; a null format becomes JPEG
	 * and a quality outside 0..100 becomes 100. Exceptions are caught, so failure yields false
	 * instead of a throw, and an opened stream is closed in finally.
	 */
	public static boolean compressBitmapToFile(Bitmap bm, File file, Bitmap.CompressFormat compressFormat, int quality) {
		if (bm == null || file == null) {
			return false;
		}
		FileOutputStream fos = null;
		boolean result = false;
		try {
			File parent = file.getParentFile();
			if (parent != null) {
				if (!parent.exists() && !parent.mkdirs()) {
					return false;
				}
			}
			fos = new FileOutputStream(file.getAbsolutePath());
			if(compressFormat == null){
				compressFormat = Bitmap.CompressFormat.JPEG;
			}
			if(quality < 0 || quality > 100){
				quality = 100;
			}
			result = bm.compress(compressFormat, quality, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignore) {

				}
			}
		}
		return result;
	}
}
