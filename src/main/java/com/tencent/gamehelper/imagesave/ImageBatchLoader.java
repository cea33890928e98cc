/*
 * Loads several images through ImageDiskCache and returns them together, in URL order, through one
 * BitmapListCallback. Each load fills its own slot of a pre-sized list. When a completion finds no
 * null slot left, the list goes to the callback directly. If a target size is given, a background
 * task first scales every bitmap and then delivers the scaled list on the main thread.
 */
package com.tencent.gamehelper.imagesave;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageBatchLoader {
	/**
	 * Volatile, so the double-checked locking in getInstance never publishes a half-built
	 * instance.
	 */
	private volatile static ImageBatchLoader instance;  
	
	public static ImageBatchLoader getInstance() {   
        if (instance == null) {   
            synchronized (ImageBatchLoader.class) {   
                if (instance == null) {   
                	instance = new ImageBatchLoader();   
                }   
            }   
        }   
        return instance;   
    }  
	
	/*
	 * 多个图片加载压缩
	 */
	
	public void loadBitmaps(List<String> urls,ImageSize size,final BitmapListCallback callback){
		// Pre-filled with nulls so each completion can set its own index, which keeps the output
		// order equal to the URL order whatever order the loads finish in.
		final List<Bitmap> bitmaps=new ArrayList<Bitmap>();
		for(int m=0;m<urls.size();m++){
			bitmaps.add(null);
		}
		for(int j=0;j<urls.size();j++){
			String uri=urls.get(j);
			final int index=j;
			ImageDiskCache.getInstance().loadImage(uri, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2) {
				}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
					bitmaps.set(index, loadedImage);
					boolean isTrue=true;
					for(Bitmap bitmap:bitmaps){
						if(bitmap==null){
							isTrue=false;
							break;
						}
					}
					// With an empty URL list no load starts, so this point is never reached and
					// the callback is not invoked.
					if(isTrue){
						if(size==null){
							callback.onBitmapsLoaded(bitmaps);
						}else{
							// A fresh task is created for each delivery because an AsyncTask
							// instance can run only once.
							createScaleTask().execute(bitmaps,size,callback);
						}
					}
				}
				
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				}
			});
		}
	}
	
	AsyncTask<Object, Void, Boolean> createScaleTask() {
		return new AsyncTask<Object,  Void, Boolean>() {
			private BitmapListCallback callback = null;
			private List<Bitmap> scaled=new ArrayList<Bitmap>();
			@Override
			protected Boolean doInBackground(Object... objects) {
				return scaleBitmaps(objects);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				deliverResult(result);
			}
			
			protected Boolean scaleBitmaps(Object... objects) {
				Boolean result = true;
				List<Bitmap> imageList = null;
				ImageSize imageSize = null;
				try {
					imageList = ((List<Bitmap>) objects[0]);
					imageSize = ((ImageSize) objects[1]);
					int dw = imageSize.getWidth();
					int dh = imageSize.getHeight();
					callback = (BitmapListCallback) objects[2];
					for (Bitmap src : imageList) {
						// a missing side is computed for each bitmap from its own aspect ratio
						int sw = dw, sh = dh;
						// Example: a 200x0 target and a 400x300 source give sh = 200*300/400 + 0.5
						// = 150.5, truncated to 150; if neither side is positive, the source is
						// kept unscaled.
						if (sw > 0 && sh <= 0) {
							sh = (int) (sw *1.0f * src.getHeight()/src.getWidth() + 0.5);
						} else if (sw <= 0 && sh > 0) {
							sw = (int) (sh *1.0f * src.getWidth()/src.getHeight() + 0.5);
						}
						if (sw > 0 && sh > 0) {
							scaled.add(BitmapUtil.scaleBitmap(src, sw, sh));
						}else{
							scaled.add(src);
						}
					}
				} catch (Exception e) {
					// Any exception, such as a failed cast of the arguments, discards the whole
					// batch, and deliverResult then skips the callback.
					result  = false;
				}
				return result;
			}

			protected void deliverResult(Boolean result) {
				if (result && callback != null) {
					callback.onBitmapsLoaded(scaled);
				}
			}
		};
	}
	
}
