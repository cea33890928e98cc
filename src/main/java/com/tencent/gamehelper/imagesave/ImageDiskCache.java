/*
 * Puts a file cache on external storage in front of Universal Image Loader. A URL is hashed to a
 * .cache file name. If that file exists, the image is decoded from it and the file's modification
 * time is refreshed. Otherwise the image is fetched from the URL, and a wrapper listener starts a
 * save task when loading completes. The save task writes the bitmap as PNG and then starts a trim
 * task, which deletes the least recently modified .cache files once their total size passes a
 * fixed limit. The caller's listener receives every loader event forwarded.
 */
package com.tencent.gamehelper.imagesave;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.utils.JsonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class ImageDiskCache {
	private volatile static ImageDiskCache instance;	
	private static final String cacheDirectory = Environment.getExternalStorageDirectory()
			+ "/Tencent/GameHelper/cacheimage/";
	
	/**
	 * The library keeps decoded bitmaps in memory but writes nothing to disk itself; persistence
	 * comes only from this class's .cache files.
	 */
	private DisplayImageOptions displayOptions=new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.cacheOnDisc(false)
	.cacheInMemory(true)
	.build();
    
    public static ImageDiskCache getInstance() {   
        if (instance == null) {   
            synchronized (ImageDiskCache.class) {   
                if (instance == null) {   
                	instance = new ImageDiskCache();   
                }   
            }   
        }   
        return instance;   
    }  
    
	public void loadImage(String imageUri,ImageLoadingListener listener){
		loadImageWithOptions(imageUri, displayOptions, listener);
	}
	
	public void loadImageWithOptions(String imageUrl, DisplayImageOptions options, ImageLoadingListener listener) {
		// An empty URL returns at once, and the listener receives no callback at all.
		if (TextUtils.isEmpty(imageUrl)) {
			return;
		}
		String cacheName = JsonUtils.hash(imageUrl);
		File path = new File(cacheDirectory + cacheName + ".cache");  //缓存路径
		if (path.exists()) {
			String fileUrl = Uri.fromFile(path).toString();
			ImageLoader.getInstance().loadImage(fileUrl, options,
					new LoadingListenerWrapper(listener).getWrappedListener());
			// Touching the file marks it as recently used, so the trim task, which deletes the
			// oldest-modified files first, keeps it longer.
			path.setLastModified(System.currentTimeMillis());
		}else{
			// Only this branch attaches a save task, so images already cached are not written
			// again.
			ImageLoader.getInstance().loadImage(imageUrl, options,
					new LoadingListenerWrapper(createSaveTask(), listener)
							.getWrappedListener());
		}
	}
	
	/*
     * 
     * 图片下载保存到本地
     */
    AsyncTask<Object,  Void, Boolean> createSaveTask() {
		return new AsyncTask<Object,  Void, Boolean>() { 
        	@Override
        	protected Boolean doInBackground(Object... objects) {
        		return saveBitmap(objects);
    	     }
    	 
    	    @Override
    	    protected void onPostExecute(Boolean result) {
    	        deliverResult(result);
    	    }
    	    
    	    protected Boolean saveBitmap(Object... objects) {
			boolean succeeded = false;
			FileOutputStream os = null;
			File path = null;
			Bitmap bitmap = null;
			File isAccessFile = null;
			// The do/while(false) lets a failed mkdirs break straight out to the return with
			// succeeded still false.
			do {
				File dir = new File(cacheDirectory);
				if (!dir.exists()) {
					if (!dir.mkdirs()) {
						break;
					}
				}
				bitmap = (Bitmap) objects[0];
				// Hashing the URI reported by the loader gives the same name that
				// loadImageWithOptions checks when that URI equals the requested URL.
				String name = JsonUtils.hash((String) objects[1]);
				File f = new File(dir, name);
				String absolutePath = f.getAbsolutePath();
				path = new File(absolutePath + ".cache");
				// The PNG is written to a .tmp file and renamed only on success, so an incomplete
				// file never carries the .cache name the lookup checks.
				isAccessFile = new File(absolutePath + ".tmp");
				try {
					os = new FileOutputStream(isAccessFile);
					succeeded = bitmap.compress(Bitmap.CompressFormat.PNG, 100,
							os);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (os != null)
							os.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (succeeded && !isAccessFile.renameTo(path)) {
					succeeded = false;
				}
				if (!succeeded) {
					// On any failure, including a failed rename, the temporary file is removed.
					isAccessFile.delete();
				}
			} while (false);
			return succeeded;
    	    }

    	    protected void deliverResult(Boolean result) {
    	        // The trim runs after every save attempt, whether or not the save succeeded.
    	        createTrimTask().execute();
    	    }
    	};
    }
    
    /*
     * 
     * 图片下载后，删除部分async
     */
    
    AsyncTask<Object,  Void, Boolean> createTrimTask() {
		return new AsyncTask<Object,  Void, Boolean>() {
			
			@Override
			protected Boolean doInBackground(Object... objects) {
				return trimCache(objects);
			}

			protected Boolean trimCache(Object... objects) {
				boolean ok = false;
				int trimRatio = 40;    //删除40%
				// Trimming starts only when the .cache files together exceed 5 MiB.
				long trimSize = 5 * 1024 * 1024; //缓存的总大小
				File directory = new File(cacheDirectory);
				File[] files = directory.listFiles();
				if (files == null) {
					return false;
				}
				int cacheSize = 0;
				for (int i = 0; i < files.length; i++) {
					String name = files[i].getName();
					if (name.contains(".cache")) {
						cacheSize += files[i].length();
					}
				}
				if (cacheSize > trimSize) {
					// The count is taken over all listed files, not only .cache ones: with 20
					// files, 40 * 20 / 100.0 + 1 = 9, so the 9 oldest entries are visited and
					// those named .cache are deleted.
					int removeFactor = (int) (trimRatio * files.length / 100.0 + 1);
					// Sorted ascending by last-modified time, so the oldest files come first.
					Arrays.sort(files, new FileTimeComparator());
					for (int i = 0; i < removeFactor; i++) {
						if (files[i].getName().contains(".cache")) {
							files[i].delete();
						}
					}
				}
				ok = true;
				return ok;
			}
		};
	}
    
    /**
     * Orders files oldest first by lastModified, and reports equal times as 0.
     */
    class FileTimeComparator implements Comparator {
		public int compare(Object file, Object newFile) {
			return compareByModified((File) file, (File) newFile);
		}

		public int compareByModified(File file, File newFile) {
			return file.lastModified() > newFile.lastModified() ? 1
					: (file.lastModified() == newFile.lastModified() ? 0 : -1);
		}
	}
    
	private static class LoadingListenerWrapper {
		
		ImageLoadingListener userListener = null;
		AsyncTask<Object, Void, Boolean> saveTask = null;

		/**
		 * Forwards each event to the caller's listener when one is set; on completion, it first
		 * starts the save task, if there is one, with the bitmap and its URI.
		 */
		private ImageLoadingListener cacheListener = new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				if (userListener != null) {
					userListener.onLoadingStarted(imageUri, view);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				if (userListener != null) {
					userListener.onLoadingFailed(imageUri, view, failReason);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap bitmap) {
				if (saveTask != null) {
					saveTask.execute(bitmap, imageUri);
				}
				if (userListener != null) {
					userListener.onLoadingComplete(imageUri, view, bitmap);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if (userListener != null) {
					userListener.onLoadingCancelled(imageUri, view);
				}
			}
			
		};

		public LoadingListenerWrapper(
				AsyncTask<Object, Void, Boolean> saveTask, ImageLoadingListener listener) {
			userListener = listener;
			this.saveTask = saveTask;
		}

		public LoadingListenerWrapper(
				ImageLoadingListener listener) {
			userListener = listener;
		}

		public ImageLoadingListener getWrappedListener() {
			return cacheListener;
		}
	}
}
