/*
 * Downloads one APK from a URL into external storage using several threads at once, and reports
 * progress, completion and errors to a DownloadListener2. startDownload makes a GET request on a
 * background thread to learn the content length, checks free space and prepares the target file.
 * It then splits the byte range among DownloadThread workers, whose saved positions are kept in
 * ApkDownloadManager. The workers send messages to the handler, which owns the progress counters
 * and checks the final file length once every worker has finished. setListener must be called
 * before startDownload, and release unregisters the connectivity receiver that the constructor
 * registers.
 */
package com.tencent.gamehelper.update;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.tencent.gamehelper.config.NetworkMonitor;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader {
    private String url;
    private String filePath;
    private Context context;
    private int threadCount;
    private DownloadThread[] threads;
    /**
     * Set from getContentLength on the background thread before any worker starts, and used both
     * to split the ranges and to check the finished file; it is -1 when the server sends no
     * length.
     */
    private int contentLength;
    private DownloadListener2 listener;
    private boolean forceRestart = false;
    private boolean failed = false;
    /**
     * Only the posted reset in startDownload and handleMessage change these, so they are touched
     * on the handler's thread alone.
     */
    private int lastBytes = 0, downloadedBytes = 0, finishedThreads = 0;

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // When connectivity changes and NetworkMonitor reports type 0, the workers are
            // cancelled and error code 2 is reported; this is separate from code 3, which is used
            // for failed downloads.
            if (intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (NetworkMonitor.getInstance().getNetworkType() == 0) {
                    stopThreads();
                    if (listener != null) {
                        listener.onError(2);
                    }
                }
            }
        }
    };

    public ApkDownloader(Context context, int threadCount, String url) {
        this.context = context;
        this.threadCount = threadCount;
        this.url = url;
        // The receiver stays registered until release is called.
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Because lastTime starts at 0, the first progress message always falls into the speed
        // branch and sets the timing baseline.
        long lastTime = 0;
        double speed = 0.0;

        @Override
        public void handleMessage(Message msg) {
            // Messages tagged with a different URL are ignored, so workers from another download
            // cannot move these counters.
            if (url.equals((String) msg.obj)) {
                if (msg.what == DownloadThread.MSG_PROGRESS) {
                    downloadedBytes += msg.arg1;
                    long time = System.currentTimeMillis() - lastTime;
                    // The ratio is cumulative bytes over the total; for example, 5,000,000 of
                    // 10,000,000 gives 0.5.
                    double ratio = downloadedBytes * 1.0 / contentLength;
                    // Within one second of the last sample, the previous speed is reported again
                    // so the figure stays stable.
                    if (time < 1000) {
                        listener.onProgress(ratio, speed);
                    } else {
                        // Speed is in KB per second over the last window; for example, 512,000 new
                        // bytes in 2,000 ms gives 500 KB over 2 s, which is 250.
                        speed = (downloadedBytes - lastBytes) * 1.0 / 1024 / (time * 1.0 / 1000);
                        listener.onProgress(ratio, speed);
                        lastBytes = downloadedBytes;
                        lastTime = System.currentTimeMillis();
                    }
                    // arg2 of 1111 means a thread has finished its part
                    if (msg.arg2 == 1111) {
                        finishedThreads++;
                        if (finishedThreads == threadCount) {
                            // The counter is reset before verification so that a later run starts
                            // from zero finished workers.
                            finishedThreads = 0;

                            File file = new File(filePath);

                            // Completion is judged by the on-disk size matching the server's
                            // length. On a mismatch, the file and the saved positions are both
                            // dropped, so the next start begins from scratch.
                            if (file.exists() && file.length() == contentLength) {
                                listener.onComplete();
                            } else {
                                /** 下载失败 */
                                downloadedBytes = 0;
                                file.delete();
                                ApkDownloadManager.getInstance().deleteRecord(url);
                                listener.onError(3);
                                Log.w("DownloadTools", "Download fail! file.length():" + file.length());
                            }
                        }
                    }
                } else if (msg.what == DownloadThread.MSG_ERROR) {
                    // The failed flag makes only the first worker error in a run cancel the others
                    // and report code 3; the reset posted by startDownload clears it.
                    if (!failed) {
                        failed = true;
                        finishedThreads = 0;
                        stopThreads();
                        listener.onError(3);
                        StatReporter.reportDownloadFail();
                    }
                } else if (msg.what == DownloadThread.MSG_COMPLETE) {

                }
            }
        }
    };

    public void startDownload() {
        // isDownloading is false before any start and after all workers complete, so repeated
        // calls while workers run do nothing.
        if (isDownloading()) {
            return;
        }
        // The reset is queued on the handler before any worker exists, so it runs before their
        // progress messages and cannot wipe counts from this run.
        handler.post(new Runnable() {
            @Override
            public void run() {
                failed = false;
                lastBytes = 0;
                downloadedBytes = 0;
                finishedThreads = 0;
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                RandomAccessFile randomAccessFile = null;
                try {
                    // A missing listener is turned into the MSG_ERROR path by the catch below, the
                    // same as a network failure.
                    if (null == listener) {
                        throw new IllegalArgumentException(
                                "must set DownloadDataRefreshListener to refresh data !");
                    }
                    URL url = new URL(ApkDownloader.this.url);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setRequestMethod("GET");
                    connection.connect();
                    contentLength = connection.getContentLength();
                    // Returning from inside the try still runs the finally block, so the
                    // connection is closed; no message is sent and no worker starts.
                    if (!hasEnoughSpace(contentLength)) {
                        return;
                    }

                    filePath = prepareFile(ApkDownloader.this.url);

                    if (null == filePath) {
                        return;
                    }
                    // Opening in "rw" mode creates the file if it is absent. It is closed again in
                    // finally, because each worker reopens it through filePath.
                    randomAccessFile = new RandomAccessFile(filePath, "rw");
                } catch (Exception e) {
                    Message msg = Message.obtain();
                    msg.obj = ApkDownloader.this.url;
                    msg.what = DownloadThread.MSG_ERROR;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                    e.printStackTrace();
                    return;
                } finally {
                    try {
                        if (null != connection) {
                            connection.disconnect();
                        }
                        if (null != randomAccessFile) {
                            randomAccessFile.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                StatReporter.reportDownloadStart();
                ApkDownloadManager manager = ApkDownloadManager.getInstance();
                threads = new DownloadThread[threadCount];
                for (int i = 0; i < threadCount; ++i) {
                    // Each worker gets contentLength / threadCount bytes, and the last one takes
                    // the remainder; for example, 1000 bytes over 3 threads gives 0–333, 333–666
                    // and 666–1000.
                    int startPos = i * (contentLength / threadCount);
                    int endPos = i != (threadCount - 1) ? (startPos + (contentLength / threadCount))
                            : contentLength;
                    int downloadedLength = manager.getPosition(i, ApkDownloader.this.url);
                    // A stored position of 0 means no record exists yet, so the range start is
                    // saved; an existing position is left for the worker to use.
                    if (downloadedLength == 0) {
                        manager.savePosition(i, startPos, ApkDownloader.this.url);
                    }
                    threads[i] = new DownloadThread(i, startPos, endPos, ApkDownloader.this.url, filePath, handler);
                    // Once set by restartDownload, forceRestart is never cleared, so every later
                    // start passes true as well.
                    threads[i].setForceRestart(forceRestart);
                    threads[i].setPriority(10);
                    threads[i].start();
                }
            }
        }).start();
    }

    /**
     * Forwards the flag to each worker; the meaning of the flag is handled by DownloadThread.
     */
    public void restartDownload() {
        forceRestart = true;
        startDownload();
    }

    public void stopThreads() {
        // Cancels the workers but leaves the threads array in place, so isDownloading keeps
        // returning true while any worker has not marked itself complete.
        if (null != threads) {
            for (DownloadThread thread : threads) {
                if (null != thread) {
                    thread.cancel();
                }
            }
        }
    }

    /**
     * Needs filePath from a previous startDownload, and a context that release has not yet
     * cleared.
     */
    public void installApk() throws NullPointerException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + filePath),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    @SuppressLint("NewApi")
    private boolean hasEnoughSpace(long size) {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    TGTToast.showToast(context, "未检测到SD卡，请插入后重试", Toast.LENGTH_SHORT);
                }
            });
            return false;
        } else {
            File path = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(path.getPath());
            long blockSize = statFs.getBlockSize();
            long availableSpace;
            // API 18 added getAvailableBytes; older versions multiply the block size by the number
            // of free blocks.
            if (Build.VERSION.SDK_INT >= 18) {
                availableSpace = statFs.getAvailableBytes();
            } else {
                availableSpace = blockSize * statFs.getAvailableBlocks();
            }
            // The free space must be strictly larger than the download; an unknown length of -1
            // always passes.
            if (availableSpace > size) {
                return true;
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TGTToast.showToast(context, "存储空间不足，请清理后再试", Toast.LENGTH_SHORT);
                    }
                });
                return false;
            }
        }
    }

    /**
     * Returns null only when external storage is not mounted. The update directory is created if
     * needed.
     */
    private String prepareFile(String url) {
        String filePath = null;
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            TGTToast.showToast(context, "未检测到SD卡，请插入后重试", Toast.LENGTH_SHORT);
        } else {
            String path = Environment.getExternalStorageDirectory().getPath();
            String directory = path + "/Tencent/GameHelper/update";
            File file = new File(directory);
            if (!file.exists()) {
                file.mkdirs();
            }
            filePath = buildApkPath(url);
            file = new File(filePath);
            // A newly created file has its saved positions deleted, so stale offsets cannot be
            // applied to an empty file; an existing file is kept as it is for resuming.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                    ApkDownloadManager manager = ApkDownloadManager.getInstance();
                    manager.deleteRecord(url);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filePath;
    }

    @SuppressLint("NewApi")
    public static boolean isApkCached(String url) {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)
                && Environment.isExternalStorageRemovable()) {
            return false;
        } else {
            String apkPath = buildApkPath(url);
            File f = new File(apkPath);
            if (f.exists()) {
                return true;
            }
            return false;
        }
    }

    /**
     * The same URL always maps to the same file name, which is what lets isApkCached and resuming
     * find an earlier download.
     */
    public static String buildApkPath(String url) {
        String path = Environment.getExternalStorageDirectory().getPath();
        String apkPath = path + "/Tencent/GameHelper/update/"
                + JsonUtils.hash(url) + ".apk";
        return apkPath;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Stops the download threads and unregisters the network receiver.
     */
    public void release() {
        // Context and receiver are set to null only after a successful unregister, so a second
        // call skips this block.
        stopThreads();
        if (context != null && networkReceiver != null) {
            try {
                context.unregisterReceiver(networkReceiver);
                this.context = null;
                this.networkReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null slot counts as still running, which covers the moment while the array is being
     * filled.
     */
    public boolean isDownloading() {
        if (threads != null) {
            for (DownloadThread thread : threads) {
                if (thread == null || !thread.isComplete()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void openUrl() {
        // Does nothing after release, because release sets context to null.
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        }
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    /**
     * All callbacks except those from networkReceiver come from the handler's thread; onError
     * receives 2 when the network drops and 3 when a download fails.
     */
    public interface DownloadListener2 {
        /**
         * Callback for download progress
         *
         * @param ratio download progress, 0.0~1.0
         * @param speed download speed, in KB per second.
         */
        public void onProgress(double ratio, double speed);

        /**
         * Callback for download complete
         */
        public void onComplete();

        /**
         * Callback for download failure
         *
         * @param error error code
         */
        public void onError(int error);

    }
}
