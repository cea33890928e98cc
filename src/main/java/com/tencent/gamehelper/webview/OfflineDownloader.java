/*
 * Downloads a zip of offline web content in parallel byte ranges, then unzips it into a folder
 * named by fileName and stores version in AppPrefs. start3 probes the content length on a
 * background thread, preallocates the temp file, splits it into threadCount parts, seeds database
 * rows and starts one DownloadThread per part. Each part posts messages to progressHandler, which
 * sums byte counts into downloaded. When the sum reaches totalSize, it clears the rows, unzips and
 * notifies the listener. setListener must be called before the first message arrives. The
 * constructor registers a connectivity receiver that pauses all parts when the network drops, and
 * release() must later unregister it.
 */
package com.tencent.gamehelper.webview;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.config.NetworkMonitor;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.utils.LogUtil2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class OfflineDownloader {


    private Context context;  //上下文
    private int threadCount;  //下载线程数
    private String url;
    private String fileName;
    private int version;
    private DownloadThread[] threads; //下载子线程
    private int totalSize;      //文件总大小
    private String tempFilePath;  //临时文件路径
    /**
     * Shared by start3, which resets it, and the handler, which adds each message's arg1.
     * Completion is detected by comparing it with totalSize.
     */
    private int downloaded = 0;  //已计入进度的字节数

    private DownloadListener2 listener;

    /**
     * Created without a Looper, so messages run on the thread that constructed this downloader,
     * one at a time in arrival order.
     */
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        double totalMb;
        long lastUpdate;
        // startCount makes the size snapshot run once. completeSent lets only the first completion
        // or error reach the listener, and it is never cleared for this object.
        int startCount=0;
        boolean completeSent=false;

        @Override
        public synchronized void handleMessage(android.os.Message msg) {
            //处理下载进度
            if (url.equals((String) msg.obj)) {

                if (startCount == 0) {
                    if (listener == null) {
                        //未设置监听器时无法回调下载进度,只能抛出异常
                        throw new IllegalArgumentException("must set DownloadDataRefreshListener to refresh data !");
                    }

                    totalMb = totalSize / (1024.0 * 1024);
                    lastUpdate = System.currentTimeMillis();
                    startCount++;
                }

                downloaded += msg.arg1;
                // For example, three parts of a 10 MB file complete once their reported chunks add
                // up to 10 MB. The rows are removed before unzipping, so a later download of the
                // same url starts from fresh rows.
                if(msg.what != DownloadThread.MSG_ERROR && downloaded  >= totalSize && !completeSent){
                    completeSent = true;
                    if(listener !=null){
                        //更新数据库
                        WebDownloadDbHelper.getInstance().deleteByUrl(url);
                        boolean r = ZipExtractor.unzip(getTempFilePath(), Environment.getExternalStorageDirectory().getPath() + "/Tencent/GameHelper/offlineWeb/" + fileName);
                        LogUtil2.d("unzip");
                        if(r) {
                            // The version is recorded only after a successful unzip.
                            AppPrefs.getInstance().putInt(fileName, version);
                            listener.onComplete();
                        } else {
                            listener.onFailure();
                        }
                    }
                }

                {
                    if (msg.what == DownloadThread.MSG_PROGRESS) {
                        long elapsed = System.currentTimeMillis() - lastUpdate;
                        double p = downloaded * 1.0 / totalSize;
                        // Integer division, so 1536 bytes gives 1.0 KB.
                        double downloadedKB = downloaded / 1024;
                        // onProgress runs for every MSG_PROGRESS. lastUpdate moves only once at
                        // least a second has passed.
                        if (elapsed < 1000) {
                            listener.onProgress(p, downloadedKB, totalMb);
                        } else {
                            listener.onProgress(p, downloadedKB, totalMb);
                            lastUpdate = System.currentTimeMillis();
                        }
                    }else if(msg.what == DownloadThread.MSG_ERROR){
                        // Only the first error reaches the listener and the failure report, and
                        // only if completion was not already signalled.
                        if (!completeSent){
                            completeSent=true;
                            //外部回调
                            listener.onFailure();
                            StatReporter.reportDownloadFailure();
                        }

                    }
                }

            }


        }
    };

    public OfflineDownloader(Context context, int tCount, String url, String fileName, int version) {
        this.context = context;
        this.threadCount = tCount;
        this.url = url;
        this.fileName = fileName;
        this.version = version;
        // Registered immediately. Pair every instance with release().
        context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void start3() {
        // each thread reports again the bytes its part already holds on disk
        downloaded = 0;
        // Network probing runs off the calling thread. The probe connection is used only for the
        // content length and is closed before the parts start.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL down_url = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) down_url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.connect();
                    totalSize = conn.getContentLength();
                    tempFilePath = prepareTempFile();
                    // checkStorageSpace posts onFailure itself when it fails. A null path means
                    // storage was not mounted.
                    if (!checkStorageSpace(totalSize) || tempFilePath == null) {
                        LogUtil2.d("return");
                        return;
                    }
                    //从请求到连接成功 并且获取内容长度，建立RandomAccessFile。无论分多少块线程下载。连接远程文件一次就行 获取内容长度，然后本地创建RandomAccessFile，kill掉连接，开多个线程下载再次连接远程文件
                    //setLength 预先分配文件空间
                    RandomAccessFile accessFile = new RandomAccessFile(tempFilePath, "rw");
                    accessFile.setLength(totalSize);
                    accessFile.close();
                    conn.disconnect();
                } catch (Exception e) {
                    // Probe failures go through the same MSG_ERROR path as part failures.
                    Message msg = Message.obtain();
                    msg.obj = url;
                    msg.what = DownloadThread.MSG_ERROR;
                    if (progressHandler != null) {
                        progressHandler.sendMessage(msg);
                    }
                    e.printStackTrace();
                    return;
                }
                /*------------------以上完成下载准备---------------*/

                int startPosition = 0;  //开始下载的位置
                int endPosition;        //结束下载的位置

                WebDownloadDbHelper dbHelper = WebDownloadDbHelper.getInstance();
                threads = new DownloadThread[threadCount];
                //根据下载线程数，循环设置 每一条线程的 下载 开始位置和结束位置，然后启动开始下载
                for (int i = 0; i < threadCount; i++) {
                    // Parts are half-open [start, end). For example, totalSize 10 with threadCount
                    // 3 gives 0-3, 3-6 and 6-10, where the last part takes the remainder of 1.
                    startPosition = i * (totalSize / threadCount);
                    //计算每条线程下载的结束位置 = 文件总大小 / 线程数 + 开始位置
                    endPosition = (totalSize / threadCount) + startPosition;
                    if (i == threadCount - 1) {//如果是最后一条线程,则让 结束位置等于文件的总长度大小,避免漏下文件.因为整数除法会舍去余数
                        endPosition += (totalSize % threadCount);//把剩下的都下载下来
                    }
                    int downloadSize = dbHelper.getDownloadSize(i,url);  //获取 本地数据库中，下载该文件的进度(下载长度)
                    // A new row starts at the part start, so a fresh DownloadThread finds its
                    // saved offset equal to startPosition and sends no resume message.
                    if (downloadSize == 0) { //如果为0,说明该线程从未下载过
                        dbHelper.insertDownloadInfo(i, startPosition, url);
                    }
                    threads[i] = new DownloadThread(i, startPosition, endPosition, url, tempFilePath, progressHandler);
                    threads[i].start();
                }
            }
        }).start();
    }

    //暂停
    public void pause() {
        // Parts stop after their current chunk and keep their saved offsets, so calling start3
        // again resumes them. Before start3's thread builds the array, this does nothing.
        if (threads != null) {
            for (DownloadThread t : threads) {
                if (t != null) {
                    t.cancel();
                }
            }
        }
    }


    @SuppressLint("NewApi")
    public boolean checkStorageSpace(final long space) {
        String state = Environment.getExternalStorageState();//获取外部存储卡的状态，判断是否存在
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            //外部存储卡已卸载
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            });
        } else {
            //------------外部存储卡已安装---------------
            File file = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(file.getPath());
            long size;
            if (Build.VERSION.SDK_INT >= 18) {
                size = sf.getAvailableBytes();
            } else {
                // Before API 18, free space is available blocks times block size, computed as a
                // long.
                long blocSize = sf.getBlockSize();
                size = sf.getAvailableBlocks() * blocSize;
            }

            if (size > space) {
                return true;
            } else {
                //外部存储卡空间不足
                progressHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                });
            }
        }
        return false;
    }

    /**
     * Makes the folder and an empty zip file and returns its path. It returns null only when
     * storage is unmounted. That case, or a failed create, calls onFailure directly on the calling
     * thread.
     */
    private String prepareTempFile() {
        String file = null;
        String state = Environment.getExternalStorageState();//获取外部存储卡的状态，判断是否存在
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getPath() + "/Tencent/GameHelper/offlineWeb";
            File tempFile = new File(path);
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }

            file = getTempFilePath();
            tempFile = new File(file);
            if (!tempFile.exists()) {
                try {
                    tempFile.createNewFile();
                } catch (IOException e) {
                    if (listener != null) {
                        listener.onFailure();
                    }
                    e.printStackTrace();
                }
            }

        } else {
            if (listener != null) {
                listener.onFailure();
            }
        }
        return file;
    }


    public String getTempFilePath() {
        // The handler unzips this file into the same folder, under fileName without the .zip
        // suffix.
        return Environment.getExternalStorageDirectory().getPath() + "/Tencent/GameHelper/offlineWeb/" + fileName + ".zip";
    }


    public void release() {
        // Cancels the parts before unregistering. After a successful unregister, the fields are
        // nulled so repeat calls only pause.
        pause();
        if (context != null && connectivityReceiver != null) {
            try {
                context.unregisterReceiver(connectivityReceiver);
                context = null;
                connectivityReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    //广播接受者，网络变化
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                int netState = NetworkMonitor.getInstance().getNetworkType();
                //无网络时暂停下载
                if (netState == 0) {
                    pause();
                }
            }

        }
    };

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }


    /**
     * onProgress receives the fraction done from 0 to 1, the KB done and the total MB.
     */
    public interface DownloadListener2 {
        void onProgress(double p, double down, double total);

        void onFailure();

        void onComplete();
    }
}
