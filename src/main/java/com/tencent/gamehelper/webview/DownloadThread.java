/*
 * Downloads one half-open byte range [startPosition, endPosition) of a remote file into a shared
 * local file, resuming from the offset saved in WebDownloadDbHelper for this thread id and url.
 * After each read, it writes the chunk at its absolute offset, saves the new offset and posts the
 * url and byte count to the Handler, which sums them. cancel() sets a volatile flag that is
 * checked after each chunk.
 */
package com.tencent.gamehelper.webview;

import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载子线程.
 */
public class DownloadThread extends Thread {
    private int threadId;
    private int startPosition;
    private int endPosition;
    private String url;
    private Handler handler;
    private String filePath;
    private volatile boolean cancelled;


    /**
     * Message codes the handler matches on. Throttled chunks use code 1 instead, which only adds
     * to the byte total.
     */
    public static int MSG_PROGRESS = 200;
    public static int MSG_ERROR = 300;

    public DownloadThread(int threadId, int startPosition, int endPosition, String url, String filePath, Handler handler) {
        super();
        this.threadId = threadId;
        this.endPosition = endPosition;
        this.startPosition = startPosition;
        this.url = url;
        this.filePath = filePath;
        this.handler = handler;
        this.cancelled = false;
    }

    @Override
    public void run() {
        InputStream inputStream = null;
        RandomAccessFile randomAccessFile = null;
        HttpURLConnection conn = null;
        try {
            Message msg;
            WebDownloadDbHelper dbHelper = WebDownloadDbHelper.getInstance();  //根据 线程号threadId和url，以及下载记录的position 查询实际下载的位置
            int tempLength = dbHelper.getDownloadSize(threadId,url);
            // The saved offset already equals the part end, so this part is neither downloaded nor
            // reported.
            if (tempLength == endPosition) { //线程对应的文件已经下载过了
                return;
            }
            // Bytes from an earlier run are reported once so the handler's total includes them.
            // For example, part 1000..2000 saved at 1500 reports 500.
            if (tempLength != startPosition) {
                 msg = Message.obtain();
                msg.obj = url;
                msg.what = MSG_PROGRESS;
                msg.arg1 = tempLength - startPosition;
                handler.sendMessage(msg);
            }
            // Resumes at the later of the saved offset and the part start. In the example above
            // the request is bytes=1500-1999, because HTTP ranges include their last byte and
            // endPosition is exclusive.
            int downloaded = tempLength > startPosition ? tempLength : startPosition;
            URL down_url = new URL(url);
            conn = (HttpURLConnection) down_url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            //设置http range请求头
            conn.setRequestProperty("Range", "bytes=" + downloaded + "-" + (endPosition - 1));
            conn.connect();
            inputStream = conn.getInputStream();
            int readlen = -1;
            byte[] buf = new byte[40960];
            randomAccessFile = new RandomAccessFile(filePath, "rw");
            //定位文件起始位置
            randomAccessFile.seek(downloaded);
            long lastRefreshTime = System.currentTimeMillis();
            while ((readlen = inputStream.read(buf)) != -1) {
                randomAccessFile.write(buf, 0, readlen);
                downloaded += readlen;
                dbHelper.updateDownloadSize(threadId,downloaded,url);
                msg = Message.obtain();
                msg.obj = url;
                msg.arg1 = readlen;
                // Only chunks that arrive more than 500 ms after the last refresh carry
                // MSG_PROGRESS, which limits listener callbacks while every byte is still counted.
                if (System.currentTimeMillis() - lastRefreshTime > 500) {
                    msg.what = MSG_PROGRESS;
                    lastRefreshTime = System.currentTimeMillis();
                } else {
                    msg.what = 1;
                }
                handler.sendMessage(msg);

                // Checked after the chunk and its offset are saved, so a later run resumes exactly
                // here.
                if (cancelled) {
                    randomAccessFile.close();
                    inputStream.close();
                    conn.disconnect();
                    return;
                }
            }
            randomAccessFile.close();
            inputStream.close();
            conn.disconnect();

        } catch (Exception e) {
            // Any failure, such as a bad URL, a timeout or an HTTP error, is sent with arg1 left
            // at 0, so the byte total does not change.
            Message msg = Message.obtain();
            msg.obj = url;
            msg.what = MSG_ERROR;
            handler.sendMessage(msg);
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early return, and closes whatever was opened.
            cancelled = true;
            if (randomAccessFile != null) {
                try { randomAccessFile.close(); } catch (Exception ignored) { }
            }
            if (inputStream != null) {
                try { inputStream.close(); } catch (Exception ignored) { }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public void cancel() {
        cancelled = true;
    }

}
