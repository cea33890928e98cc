/*
 * Callback contract for receiving several loaded bitmaps at once, plus a shared NO_OP instance
 * that ignores the result.
 */
package com.tencent.gamehelper.imagesave;

import android.graphics.Bitmap;

import java.util.List;

//加载图片后的回调（多个）
public interface BitmapListCallback {   
	BitmapListCallback NO_OP = new BitmapListCallback() {   
     @Override   
     public void onBitmapsLoaded(List<Bitmap> Bitmaps) {   
     }   
 };   
	void onBitmapsLoaded(List<Bitmap> bitmaps);  
}
