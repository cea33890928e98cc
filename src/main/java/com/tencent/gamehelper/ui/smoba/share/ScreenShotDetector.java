/*
 * Watches the external image collection and reports newly added screenshots. start registers a
 * ContentObserver once, guarded by isStarted, and stop unregisters it. On each change the observer
 * queries the changed item's path and time added. If the path contains "screenshot" in any letter
 * case and was added within four seconds of now, it stores the path in screenshotPath and calls
 * the listener on the main thread. setListener can be called before or after start, since the
 * listener is read only when a match is posted.
 */
package com.tencent.gamehelper.ui.smoba.share;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.tencent.common.log.TLog;

public class ScreenShotDetector {

    private Context context;
    private ScreenShotListener listener;
    private String screenshotPath; // 保存截屏文件的路径
    private boolean isStarted = false;

    public ScreenShotDetector(Context context) {
        // Keeps the application context, so holding the detector does not hold on to the caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    public void setListener(ScreenShotListener listener) {
        this.listener = listener;
    }

    public String getScreenshotPath() {
        return screenshotPath;
    }

    /**
     * Created with a null Handler, so onChange runs off the main thread; the query therefore
     * happens here and the listener call is posted to the main looper.
     */
    private ContentObserver observer = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (uri == null) {
                TLog.e("ScreenShotDetector", "ContentObserver.onChange error:uri=null");
                return;
            }
            // 判断是否为图片类型
            if (uri.toString().contains(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/")) {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(uri, new String[]{
                            MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.DATE_ADDED},
                            null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                    if (cursor != null && cursor.moveToFirst()) {
                        final String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                        long currentTime = System.currentTimeMillis() / 1000;

                        TLog.d("ScreenShotDetector", "path: " + path + ", dateAdded: " + dateAdded + ", currentTime: " + currentTime);

                        // 判断文件名是否包含“screenshot”，并且时间差小于5秒
                        if (path.toLowerCase().contains("screenshot") && Math.abs(currentTime - dateAdded) <= 4) {
                            screenshotPath = path;

                            // 发送结果给UI线程
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onScreenshotTaken(path);
                                    }
                                }
                            });
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    };

    // 开始监听
    public void start() {
        if (!isStarted) {
            TLog.v("ScreenShotDetector", "start()");
            register();
        }
    }

    // 停止监听
    public void stop() {
        TLog.v("ScreenShotDetector", "stop()");
        // Unregisters without checking isStarted and clears it, so a later start registers again.
        unregister();
    }

    // 注册内容观察者
    private void register() {
        isStarted = true;
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    // 注销内容观察者
    private void unregister() {
        isStarted = false;
        context.getContentResolver().unregisterContentObserver(observer);
    }

    // 回调接口
    public interface ScreenShotListener {
        void onScreenshotTaken(String screenshotPath);
    }
}
