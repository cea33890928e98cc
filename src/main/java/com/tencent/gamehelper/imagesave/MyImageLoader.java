/*
 * Keeps up to three lazily created Universal Image Loader instances, one for each Type. Each is
 * initialized once with its own disc cache folder, size cap, memory share and thread pool.
 * getLoader picks the instance by type and builds it on first request. createConfiguration turns
 * the per-type numbers into a library configuration. The three shared DisplayImageOptions presets
 * differ in which caches they enable.
 */
package com.tencent.gamehelper.imagesave;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;

import com.tencent.gamehelper.config.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MyImageLoader extends ImageLoader {
	
	public enum Type {
		STEADY,
		FREQUENT,
		NORMAL
	}

	private static MyImageLoader steadyInstance = null;
	private static MyImageLoader frequentInstance = null;
	private static MyImageLoader normalInstance = null;
	
	/**
	 * Private, so instances exist only through getLoader.
	 */
	private MyImageLoader() {
		super();
	}
	
	/**
	 * RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888. IN_SAMPLE_INT decodes with an
	 * integer subsampling factor. The same gray drawable shows while loading, for an empty URI and
	 * on failure.
	 */
	public static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.considerExifParams(false)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.showImageOnLoading(new ColorDrawable(0xFFCCCCCC))
		.showImageForEmptyUri(new ColorDrawable(0xFFCCCCCC))
		.showImageOnFail(new ColorDrawable(0xFFCCCCCC))
		.build();
	
	public static DisplayImageOptions discOnlyOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheOnDisc(true)
		.cacheInMemory(false)
		.build();
	
	public static DisplayImageOptions noCacheOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheOnDisc(false)
		.cacheInMemory(false)
		.build();
	
	/**
	 * Synchronized on the class, as are the inner blocks, so a loader is created and initialized
	 * only once and then returned on every later call.
	 */
	public static synchronized MyImageLoader getLoader(Context context, Type type) {
		ImageLoaderConfiguration config;
		String cacheDir;
		File targetPath;
		
		MyImageLoader imageLoader = null;
		switch(type) {
		case STEADY:
			if (steadyInstance == null) {
				synchronized (MyImageLoader.class) {
					if(steadyInstance == null) {
						int maxCacheSize = 20 * 1024 * 1024;
						// The memory cache share is a percentage passed to
						// memoryCacheSizePercentage: 3 here, 9 for FREQUENT and 12 for NORMAL.
						int maxMemoryCache = 3;
						
						steadyInstance = new MyImageLoader();
						// STEADY images go to app-private internal storage, while the other two
						// types use external storage.
						cacheDir = context.getFilesDir().getAbsolutePath() + "/image";
						targetPath = new File(cacheDir);
						if (!targetPath.exists()) {
							targetPath.mkdirs();
						}
						
						// 1 core thread, 3 maximum, a 20000 ms idle timeout, core threads allowed
						// to time out, and a 20 MiB disc limit.
						config = createConfiguration(context, 1, 3, 20000,
								true, targetPath, maxCacheSize, maxMemoryCache);

						steadyInstance.init(config);
					}
				}
			}
			imageLoader = steadyInstance;
			break;
		case FREQUENT:
			if(frequentInstance == null) {
				synchronized (MyImageLoader.class) {
					if (frequentInstance == null) {
						int maxCacheSize = 50 * 1024 * 1024;
						int maxMemoryCache = 9;
						
						frequentInstance = new MyImageLoader();
						cacheDir = Environment.getExternalStorageDirectory()
								.getPath()
								+ "/Tencent/GameHelper/imgCache/moment";
						targetPath = new File(cacheDir);
						if (!targetPath.exists()) {
							targetPath.mkdirs();
						}

						// 3 core threads, 5 maximum, and a 30000 ms idle timeout.
						config = createConfiguration(context, 3, 5, 30000,
								true, targetPath, maxCacheSize, maxMemoryCache);
						
						frequentInstance.init(config);
					}
				}
			}
			imageLoader = frequentInstance;
			break;
		case NORMAL:
			if(normalInstance == null) {
				synchronized (MyImageLoader.class) {
					if (normalInstance == null) {
						int maxCacheSize = 100 * 1024 * 1024;
						int maxMemoryCache = 12;
						
						normalInstance = new MyImageLoader();
						cacheDir = Environment.getExternalStorageDirectory()
								.getPath()
								+ "/Tencent/GameHelper/imgCache/normal";
						targetPath = new File(cacheDir);
						if (!targetPath.exists()) {
							targetPath.mkdirs();
						}

						// Core threads do not time out here, so this pool's single core thread
						// stays alive once started.
						config = createConfiguration(context, 1, 4, 15000,
								false, targetPath, maxCacheSize, maxMemoryCache);
						
						normalInstance.init(config);
					}
				}
			}
			imageLoader = normalInstance;
			break;
		default:
			break;
		}
		return imageLoader;
	}
	
	private static ImageLoaderConfiguration createConfiguration(Context context,
			int coreThreads, int maxThreads, int idleTime, boolean coreTimeout,
			File targetPath, int maxCacheSize, int maxMemoryCache) {
		ImageLoaderConfiguration imageLoaderConfig;
		ThreadPoolExecutor executor = new ThreadPoolExecutor(coreThreads,
				maxThreads, idleTime, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>());
		// With true, even core threads end after idleTime milliseconds without work.
		executor.allowCoreThreadTimeOut(coreTimeout);

		// Disc files are named by the MD5 of the URI, and maxCacheSize is passed to
		// TotalSizeLimitedDiscCache. Tasks run first-in first-out on the given executor. Only one
		// decoded size per image is kept in memory. The decoder's false argument turns its logging
		// off.
		imageLoaderConfig = new ImageLoaderConfiguration.Builder(context)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(
						new TotalSizeLimitedDiscCache(targetPath,
								new Md5FileNameGenerator(), maxCacheSize))
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.taskExecutor(executor)
				.memoryCacheSizePercentage(maxMemoryCache)
				.imageDecoder(new BaseImageDecoder(false)).build();
		
		return imageLoaderConfig;
	}
}
