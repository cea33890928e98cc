/*
 * Captures the device screen through a MediaProjection and saves selected frames as JPEG files,
 * each recorded in picture storage and reported as a statistic. requestPermission reuses a stored
 * permission intent or launches ScreenCaptureImageActivity, and onCapturePermission stores the
 * granted intent. setupCapture then renders the screen into an ImageReader through a virtual
 * display. requestCapture queues a request on a handler thread after a configurable delay; each
 * frame from the reader takes at most one request, turns the frame into a bitmap and hands it to a
 * single-thread executor that writes the file. Orientation changes rebuild the reader and display,
 * and tearDownCapture releases them while keeping the permission intent.
 */
package com.tencent.game.pluginmanager.screenshot;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.tencent.common.log.TLog;
import com.tencent.common.util.UiHandler;
import com.tencent.game.pluginmanager.ProcessUtil;
import com.tencent.game.pluginmanager.StatReporter;
import com.tencent.game.pluginmanager.UserIdManager;
import com.tencent.game.pluginmanager.capture.CaptureEventReporter;
import com.tencent.game.pluginmanager.capture.CaptureTrigger;
import com.tencent.game.pluginmanager.config.ConfigManager;
import com.tencent.game.pluginmanager.config.pojo.CaptureConfig;
import com.tencent.game.pluginmanager.event.GameEvent;
import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.storage.HonorPicStorage;
import com.tencent.honor_img.HonorPicInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CaptureManager {
	/**
	 * Holds at most five pending requests. When it is full, offer in requestCapture returns false
	 * and that request is lost. Frames consume requests from the head, and failed conversions are
	 * pushed back to the head.
	 */
	private BlockingDeque<CaptureRequest> requestQueue = new LinkedBlockingDeque<CaptureManager.CaptureRequest>(5);
	/**
	 * Read once at construction and used for every virtual display, including ones rebuilt after
	 * rotation.
	 */
	private final int densityDpi;
	private MediaProjectionManager projectionManager;
	private MediaProjection mediaProjection;
	private ImageReader imageReader;
	private VirtualDisplay virtualDisplay;
	private static CaptureManager instance;
	private Context context;
	private Display display;
	private MediaProjectionStopCallback projectionCallback;
	private HandlerThread handlerThread;
	private Executor executor;
	private Handler handler;
	private long lastAcquireTime;
	/**
	 * Once set, hasScreenshotPermission returns true and new projections can be built from it
	 * without showing UI; tearDownCapture does not clear it.
	 */
	private Intent permissionIntent;
	/**
	 * Stops repeated launches of the permission activity. It is cleared on grant, on teardown, or
	 * by the 2-second timer in requestPermission.
	 */
	private boolean permissionRequesting;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Defaults to 1000 ms; getCapDelay overwrites it only with a valid configured value, so an
	 * invalid config keeps the last valid delay.
	 */
	private long capDelayMillis = 1000;
	private CapturePermissionCallback permissionCallback;
	private OrientationChangeListener orientationListener;
	/**
	 * Starts at 0, so the first orientation event seen while the display rotation is non-zero
	 * triggers a rebuild.
	 */
	private int lastRotation;

	/**
	 * While true, setupCapture returns early; only tearDownCapture clears it.
	 */
	private boolean environmentSetup;
	/**
	 * Path of the last saved Legendary or Odyssey shot. The next such shot deletes it, and
	 * shouldReport suppresses reporting while it is set.
	 */
	private String cachedFilePath;
	
	private CaptureManager() {
		context = MainApplication.getAppContext();
		projectionManager = (MediaProjectionManager) context
				.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		// A single worker means saves, and the cachedFilePath updates they make, run one at a time
		// in submission order.
		executor = Executors.newSingleThreadExecutor();
		densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// Creates the handler before any caller can reach requestCapture or setupCapture, since
		// both post work to it.
		initHandlerThread();
	}

	public static final synchronized CaptureManager getInstance() {
		if(instance == null) {
			instance = new CaptureManager();
		}
		return instance;
	}
	
	/**
	 * Called for its side effect: requestCapture reads capDelayMillis directly after this call.
	 */
	private long getCapDelay() {
		CaptureConfig.CapDelayConfig capDelayConfig = ConfigManager.getInstance().getCapDelayConfig();
		if(CaptureConfig.CapDelayConfig.isValid(capDelayConfig)) {
			capDelayMillis = capDelayConfig.delayCapInMills;
		} 
		TLog.d("CaptureManager", "capDelay:" + capDelayMillis);
		return capDelayMillis;
	}

	public synchronized void requestPermission() {
		if(permissionRequesting) {
			TLog.i("CaptureManager",
					"permission requesting...return!");
			return;
		}

		// Clears the flag after 2 s even when no grant arrives, so a dismissed request does not
		// block later calls indefinitely.
		UiHandler.getInstance().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				permissionRequesting = false;
			}
		}, 2000);
		
		permissionRequesting = true;
		// The callback builds the capture environment once a projection exists, whether the
		// projection comes now or after the activity returns.
		CaptureManager.CapturePermissionCallback callback = new CaptureManager.CapturePermissionCallback() {
			@Override
			public void onProjectionAcquired(MediaProjection mediaProjection) {
				setupCapture(mediaProjection);
			}
		};

		try {
			// With a stored intent, no UI is shown: getMediaProjection returns the cached
			// projection or builds one from a clone of the intent.
			if(hasScreenshotPermission()) {
				mediaProjection = getMediaProjection(permissionIntent);
				permissionRequesting = false;
				TLog.i("CaptureManager", "hasprojection:" + mediaProjection);
				callback.onProjectionAcquired(mediaProjection);
			} else {
				TLog.i("CaptureManager", "request new projection...");
				openPermissionRequester(context, callback);
			}
		} catch (Throwable t) {
			TLog.e("CaptureManager", "", t);
			openPermissionRequester(context, callback);
			reportCrash("getScreenshotPermission", t);
		} 
	}

	private void reportCrash(String method, Throwable t) {
		Properties properties = new Properties();
		properties.setProperty("method", method);
		// Prefixing with an empty string turns a null message into the text "null", since
		// Properties does not accept null values.
		properties.setProperty("extra", "" + t.getMessage());
		StatReporter.report("CRASH", properties);
	}

	/**
	 * Returns null without an intent. Otherwise it reuses the cached projection and only asks the
	 * system for one when none is cached.
	 */
	private synchronized MediaProjection getMediaProjection(Intent permIntent) {
		if(permIntent == null) {
			return null;
		}

		if(mediaProjection != null) {
			TLog.i("CaptureManager", "cached media project availbe, return");
			return mediaProjection;
		}
		
		mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK,
				(Intent) permIntent.clone());
		return mediaProjection;
	}

	private void setPermissionCallback(CaptureManager.CapturePermissionCallback callback) {
		permissionCallback = callback;
	}
	
	/**
	 * Clearing the cached projection first forces a fresh one to be built from the new intent. The
	 * callback stored by openPermissionRequester is then run with it.
	 */
	protected synchronized void onCapturePermission(Intent permissionIntent) {
		this.permissionIntent = permissionIntent;
		mediaProjection = null;
		mediaProjection = getMediaProjection(this.permissionIntent);
		
		if(permissionCallback != null) {
			permissionCallback.onProjectionAcquired(mediaProjection);
		}
		
		permissionRequesting = false;
		TLog.i("CaptureManager", "capture permission permitted! permIntent:"
				+ permissionIntent + ", " + ProcessUtil.describeCurrentThread() 
				+ ", capturePermissionCallback:" + permissionCallback);
	}
	
	/**
	 * The callback is stored only after startActivity succeeds, so a failed launch leaves the
	 * previous callback in place.
	 */
	private void openPermissionRequester(Context context, CaptureManager.CapturePermissionCallback callback) { 
		try {
			Intent i = new Intent(context, ScreenCaptureImageActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			setPermissionCallback(callback);
		} catch (Throwable t) {
			TLog.e("CaptureManager", "openScreenshotPermissionRequester", t);
		}
	}

	public synchronized boolean hasScreenshotPermission() {
		TLog.i("CaptureManager", "hasScreenshotPermission, " + ProcessUtil.describeCurrentThread() 
				+ ", permissionIntent:" + (permissionIntent != null));
		return permissionIntent != null;
	}

	/**
	 * The request is stamped when the delay expires, not at call time. With the default 1000 ms
	 * delay, a call at t=0 is stamped at about 1000; a frame at 1080 uses it, while at 1150 it is
	 * dropped as stale.
	 */
	public void requestCapture(final String gameId, final String sessionId, final String event,
			final boolean isGeekPic) {
		if(handler == null) {
			TLog.w("CaptureManager", "handler is null");
			return;
		}
		
		getCapDelay();

		handler.postDelayed(new Runnable() {
			public void run() {
				synchronized (CaptureManager.this) {

					CaptureRequest cr = new CaptureRequest();
					cr.event = event;
					cr.gameId = gameId;
					cr.sessionId = sessionId;
					cr.requestTime = System.currentTimeMillis();
					cr.isGeekPic = isGeekPic;
					boolean added = requestQueue.offer(cr);
					TLog.i("CaptureManager",
							"capture request time:" + System.currentTimeMillis() + ", gameid:"
									+ gameId + "event:" + event + ", "
									+ ProcessUtil.describeCurrentThread() + ", added:" + added);
				}
			}
		}, capDelayMillis);
	}

	/**
	 * Creates the thread only once. Its handler runs delayed requests, virtual display and image
	 * callbacks, and the projection stop callback.
	 */
	private void initHandlerThread() {
		if(handlerThread != null) {
			TLog.i("CaptureManager", "handler thread exist:" + (handlerThread.getName()));
		} else {
			handlerThread = new HandlerThread("saveImgHandler");
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper());
		}
	}

	/**
	 * Rebuilds from the stored intent. It does nothing when no intent is stored or when setup has
	 * already run.
	 */
	public synchronized void resetCapture() {
		MediaProjection mp = getMediaProjection(permissionIntent);
		setupCapture(mp);
	}
	
	/**
	 * The null check and the environmentSetup flag make repeated calls harmless, so
	 * requestPermission and resetCapture can both call this.
	 */
	public synchronized void setupCapture(MediaProjection mp) {
		TLog.i("CaptureManager", "setupCapture");
		
		if(mp == null) {
			TLog.i("CaptureManager", "setupCapture projection is null");
			return;
		}
		
		if(environmentSetup) {
			TLog.w("CaptureManager", "cap environment is setup");
			return;
		}
		
		setupVirtualDisplay(mp);
		
		orientationListener = new OrientationChangeListener(context);
		if (orientationListener.canDetectOrientation()) {
			orientationListener.enable();
		}
		projectionCallback = new MediaProjectionStopCallback();
		mp.registerCallback(projectionCallback, handler);
		environmentSetup = true;
	}
	
	/**
	 * Resets every flag and releases the listener, display, projection and reader. Because
	 * permissionIntent is kept, resetCapture can later build a new projection without asking the
	 * user.
	 */
	public void tearDownCapture() {
		synchronized (this) {
			TLog.i("CaptureManager", "tearDownCapture");
			environmentSetup = false;
			permissionRequesting = false;
			cachedFilePath = null;
			if (orientationListener != null) {
				orientationListener.disable();
				orientationListener = null;
			}
			if (virtualDisplay != null) {
				virtualDisplay.release();
				virtualDisplay = null;
			}
			if (mediaProjection != null) {
				mediaProjection.stop();
				if (projectionCallback != null) {
					mediaProjection.unregisterCallback(projectionCallback);
					projectionCallback = null;
				}
				synchronized (this) {
					mediaProjection = null;
				}
			}
			if (imageReader != null) {
				imageReader.setOnImageAvailableListener(null, null);
				imageReader.close();
				imageReader = null;
			}
		}
	}

	/**
	 * Sizes the reader to the display's current size, so after a rotation width and height swap.
	 * The reader holds two RGBA frames, and the image listener is attached only if the virtual
	 * display was created.
	 */
	private void setupVirtualDisplay(MediaProjection mp) {
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		imageReader = ImageReader.newInstance(screenWidth, screenHeight,
				PixelFormat.RGBA_8888, 2);

		if (mp == null) {
			TLog.w("CaptureManager", "media projection is null, return");
			return;
		}
		
		try {
			virtualDisplay = mp.createVirtualDisplay(
					"screencap", screenWidth, screenHeight, densityDpi,
					DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY
							| DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
					imageReader.getSurface(), null, handler);			
		} catch (Throwable t) {
			TLog.e("CaptureManager", "createVirtualDisplay failed", t);
			reportCrash("createVirtualDisplay", t);
			return;
		}

		imageReader.setOnImageAvailableListener(new ImageAvailableListener(), handler);
	}
	
	/**
	 * Runs on the handler thread. Each frame polls one request, so frames that arrive with the
	 * queue empty are discarded.
	 */
	private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
		@Override
		public void onImageAvailable(ImageReader reader) {
			Image image = null;
			try {
				CaptureRequest cr = null;
				lastAcquireTime = System.currentTimeMillis();
				cr = requestQueue.poll();
				// The frame is acquired before any early return so that the finally block can
				// close it and free one of the reader's two buffers.
				image = imageReader.acquireLatestImage();
				final long now = System.currentTimeMillis();
				// drop frames that have no pending request or whose request is stale
				if(cr == null || (now - cr.requestTime) > 100) {
					return;
				}
				
				// A geek-picture request is refused once getGameProcUptime exceeds 1700; the
				// refusal is reported instead.
				long procUptime = MainApplication.getMainApplication().getGameProcUptime();
				if(cr.isGeekPic && procUptime > 1700) {
					TLog.i("CaptureManager", "geek pic reqeust is refused, game proc uptime:" +
							procUptime);
					Properties properties = new Properties();
                    properties.setProperty("model", "" + Build.MODEL);
                    properties.setProperty("os_ver", "" + Build.VERSION.SDK_INT);
            		properties.setProperty("uin", "" + UserIdManager.getInstance().getUserId());
                    StatReporter.report("GEEK_PIC_TIMEOUT", properties);
					return;
				}

				String gameId = cr.gameId;
				final String event = cr.event;

				TLog.v("CaptureManager", "now:" + now + ", capReqTime:" + cr.requestTime
						 + ", delta:" + (now - cr.requestTime));
				String dir = CaptureTrigger.getInstance().getCaptureDir(gameId);
				if(dir == null) {
					TLog.e("CaptureManager", "dir is null, return, gameId:" + gameId);
					Properties properties = new Properties();
					properties.setProperty("model", "" + Build.MODEL);
					properties.setProperty("os_ver", "" + Build.VERSION.SDK_INT);
					properties.setProperty("dir", "caping");
					StatReporter.report("CREATE_DIR_FAILED", properties);
					return;
				}
				
				Bitmap bitmap = convertImageToBitmap(image);
				if(bitmap == null) {
					TLog.i("CaptureManager", "bitmap is null, retryTime:" + cr.retryCount);
					Properties properties = new Properties();
                    properties.setProperty("model", "" + Build.MODEL);
                    properties.setProperty("os_ver", "" + Build.VERSION.SDK_INT);
                    properties.setProperty("image_null", image == null ? "true": "false");
          			properties.setProperty("event", "" + cr.event);
                    properties.setProperty("account", "" + UserIdManager.getInstance().getUserId());
                    StatReporter.report("BITMAP_NULL", properties);
                    
                    // Retries up to twice: retryCount goes 0 to 1, then 1 to 2, then the request
                    // is dropped. The request keeps its old requestTime, so a request stamped at
                    // 1000, failing at 1020 and re-queued near 1070 is used by a frame at 1090 and
                    // dropped at 1110.
                    if(cr.retryCount < 2) {
                    	final CaptureRequest request = cr;
                    	UiHandler.getInstance().postDelayed(new Runnable() {

							@Override
							public void run() {
								request.retryCount++;
								requestQueue.offerFirst(request);
							}
						}, 50);
                    }
					return;
				}
				
				TLog.i("CaptureManager", "startCapture time:" + now
                        + ", gameid:" + gameId + "event:" + event + ", "
                        + ", image null:" + (image == null)
                        + " convert Image to bitmap takes "
                        + (System.currentTimeMillis() - now) + ", "
                        + " " + ProcessUtil.describeCurrentThread()
                );

				// Writing the file off the handler thread keeps the handler free for later frames.
				executor.execute(new SaveRunnable(bitmap, cr));
			} catch (Throwable t) {
				reportCrash("ImageAvailableListener", t);
			} finally {
				if(image != null) {
					image.close();
				}
			}
		}

	}	
	
	/**
	 * Builds "<dir>/<event>_<sessionId>_<millis>.jpg". The directory is looked up again here
	 * rather than reusing the one checked in onImageAvailable.
	 */
	private String buildFilePath(String event, CaptureRequest cr) {
		return CaptureTrigger.getInstance().getCaptureDir(cr.gameId) + "/" + event + "_" + cr.sessionId + "_"
				+ System.currentTimeMillis() + ".jpg";
	}
	
	/**
	 * Rows in the buffer may be padded beyond the visible width. For example, width 1080, pixel
	 * stride 4 and row stride 4352 give 32 padding bytes, so a bitmap 1088 pixels wide is filled
	 * and then cropped to 1080. This depends on screenWidth and screenHeight matching the reader's
	 * current size.
	 */
	private Bitmap convertImageToBitmap(Image image) {
		Bitmap bitmap = null;
		if (image != null) {
			long now = System.currentTimeMillis();
			Image.Plane[] planes = image.getPlanes();
			ByteBuffer buffer = planes[0].getBuffer();
			int pixelStride = planes[0].getPixelStride();
			int rowStride = planes[0].getRowStride();
			int rowPadding = rowStride - pixelStride * screenWidth;

			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			bitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride,
					screenHeight, Bitmap.Config.ARGB_8888);
			bitmap.copyPixelsFromBuffer(buffer);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, screenWidth, screenHeight);
			TLog.d("CaptureManager",  " takes:" + (System.currentTimeMillis() - now));
		}
		return bitmap;
	}
	
	/**
	 * Only logs the stop; it changes no capture state.
	 */
	private class MediaProjectionStopCallback extends MediaProjection.Callback {
		@Override
		public void onStop() {
			TLog.e("CaptureManager", "MediaProjectionStopCallback onStop");
		}
	}

	public interface CapturePermissionCallback {
		void onProjectionAcquired(MediaProjection projection);
	}

	/**
	 * Sensor angles change often, but the virtual display is rebuilt only when the display's
	 * rotation value changes. The rebuild holds the manager's lock so it cannot overlap setup or
	 * teardown.
	 */
	private class OrientationChangeListener extends OrientationEventListener {

		public OrientationChangeListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			synchronized (CaptureManager.this) {
				int rotation = display.getRotation();
				if (rotation != lastRotation) {
					TLog.i("CaptureManager", "orientationchaged");
					lastRotation = rotation;
					try {
						TLog.i("CaptureManager", "orientation changed");
						if (virtualDisplay != null) {
							virtualDisplay.release();
						}
						if (imageReader != null) {
							imageReader.setOnImageAvailableListener(null, null);
							imageReader.close();
							imageReader = null;
						}

						// Reuses the cached projection, so the new display has the rotated
						// dimensions without a new permission request.
						setupVirtualDisplay(getMediaProjection(permissionIntent));
					} catch (Throwable t) {
						TLog.e("CaptureManager", "", t);
						reportCrash("onOrientationChanged", t);
					}
				}
			}
		}
	}

	private class SaveRunnable implements Runnable {
		private CaptureManager.CaptureRequest request;
		private Bitmap bitmap;

		public SaveRunnable(Bitmap bitmap, CaptureRequest cr) {
			this.bitmap = bitmap;
			this.request = cr;
		}

		@Override
		public void run() {
			// Set only after saveBitmap returns, so the finally block recycles only a bitmap that
			// was written.
			Bitmap bitmap = null;
			try {
				long now = System.currentTimeMillis();
				// The short name is used both to look up the event and in the file name.
				String event = GameEvent.getShortName(request.event);
				GameEvent gameEvent = GameEvent.getEventBy(event);

				String filePath = buildFilePath(event, request);
				if (gameEvent == null) {
					TLog.e("CaptureManager", "unkown event: " + request.event);
					Properties properties = new Properties();
					properties.setProperty("event", "" + request.event);
					StatReporter.report("UNKOWN_EVENT", properties);
					return;
				}

				bitmap = saveBitmap(this.bitmap, filePath);
				// The album lists the saved file: the session is the game's open id.
				HonorPicInfo info = new HonorPicInfo();
				info.f_imageId = new File(filePath).getName();
				info.f_imageType = gameEvent.getVal();
				info.f_imageUrl = Uri.fromFile(new File(filePath)).toString();
				info.f_honorPicPath = filePath;
				info.f_timeStamp = now;
				info.f_openId = request.sessionId;
				HonorPicStorage.getInstance().addIfNotExist(Collections.singletonList(info));

				// 有效的截图已经产生, 上报事件, 对于LEG和Odyssey, 删除之前保存的截图

				if(CaptureManager.this.shouldReport(gameEvent)) {
					CaptureEventReporter.getInstance().report(gameEvent);
				} else {
					TLog.i("CaptureManager", "should not report, event:" + gameEvent);
				}

				// Only the newest Legendary or Odyssey shot is kept: the previous file and its
				// storage rows are deleted before the new path is remembered.
				if(gameEvent == GameEvent.Legendary || gameEvent == GameEvent.Odyssey) {
					if(cachedFilePath != null) {
						new File(cachedFilePath).delete();
						HonorPicStorage.getInstance().delList(HonorPicStorage.getInstance()
								.getSelectItemList("f_honorPicPath = ?", new String[]{cachedFilePath}));
					}
					cachedFilePath = filePath;
				}

				Properties properties = new Properties();
				properties.setProperty("event", gameEvent.toString());
				properties.setProperty("time", "" + (System.currentTimeMillis() - now));
				if(request.isGeekPic) {
					properties.setProperty("uin", "" + UserIdManager.getInstance().getUserId());
					properties.setProperty("extra", "" + request.isGeekPic);
				}
				// Reports how long the storage, reporting and cleanup steps took, measured from
				// the start of this save.
				StatReporter.report("CAP_OCUR", properties);

			} catch (Throwable t) {
				TLog.e("CaptureManager", "", t);
				reportCrash("SaveRunnable", t);
			} finally {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				System.gc();
			}
		}
	}

	/**
	 * Legendary and Odyssey are reported only when no earlier shot of either kind has been saved
	 * since the last teardown; every other event is always reported.
	 */
	private boolean shouldReport(GameEvent gameEvent) {
		if(gameEvent == GameEvent.Legendary || gameEvent == GameEvent.Odyssey) {
			if(cachedFilePath != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes at JPEG quality 75. If compression fails, the partial file is deleted and an
	 * exception is thrown, which SaveRunnable catches and reports. Errors on close are ignored,
	 * and the same bitmap is returned.
	 */
	private Bitmap saveBitmap(Bitmap bitmap, String filePath) throws FileNotFoundException {
		long now = System.currentTimeMillis();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos)) {
				new File(filePath).delete();
				throw new IllegalStateException("compress failed: " + filePath);
			}
			TLog.d("CaptureManager", "captured image:" + filePath);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		TLog.i("CaptureManager", "save bitmap total takes:" + (System.currentTimeMillis() - now));
		return bitmap;
	}

	/**
	 * requestTime is set when the capture delay expires and drives the 100 ms staleness check.
	 * retryCount reaches at most 2 through re-queuing in onImageAvailable.
	 */
	private static class CaptureRequest {
		public String gameId;
		public long requestTime;
		public String event;
		public String sessionId;
		public boolean isGeekPic;
		public int retryCount;
	}
}
