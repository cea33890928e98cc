/*
 * Each thread works out its resume point, asks the server for only the remaining bytes with a
 * Range header, and writes them at the same offsets of a shared file, so several threads can fill
 * disjoint parts of one file. The handler receives byte counts, not totals, so the receiver must
 * sum arg1 over all threads; an already-saved prefix is reported once as one progress message.
 * cancel only sets a flag checked between blocks, and isComplete turns true once run has exited by
 * any path.
 */
package com.tencent.gamehelper.update;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one part [startPosition, endPosition) of the update APK into the file and saves its
 * position in ApkDownloadManager after each block, so a later download resumes there (unless it is
 * forced to restart). Each block is a MSG_PROGRESS whose arg1 is its byte count; the last one has
 * arg2 1111 (the part is done). A failure sends MSG_ERROR. msg.obj is the URL.
 */
public class DownloadThread extends Thread {
    public static final int MSG_PROGRESS = 200;
    public static final int MSG_ERROR = 300;
    public static final int MSG_COMPLETE = 400;

    private final int threadId;
    private final int startPosition;
    private final int endPosition;
    private final String url;
    private final String filePath;
    private final Handler handler;
    /**
     * Volatile because cancel and isComplete are called from other threads than the one running
     * run.
     */
    private volatile boolean cancelled;
    private volatile boolean complete;
    /**
     * Read once at the start of run, so it must be set before start.
     */
    private boolean forceRestart;

    public DownloadThread(int threadId, int startPosition, int endPosition, String url, String filePath, Handler handler) {
        this.threadId = threadId;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.url = url;
        this.filePath = filePath;
        this.handler = handler;
    }

    public void setForceRestart(boolean forceRestart) {
        this.forceRestart = forceRestart;
    }

    @Override
    public void run() {
        ApkDownloadManager manager = ApkDownloadManager.getInstance();
        HttpURLConnection conn = null;
        InputStream in = null;
        RandomAccessFile file = null;
        try {
            // Example: part [1000, 2000) with 1500 saved resumes at 1500 and reports 500 bytes;
            // with nothing saved, 0, max gives 1000. With forceRestart the saved value is ignored
            // and then overwritten block by block.
            int position = forceRestart ? startPosition : Math.max(startPosition, manager.getPosition(threadId, url));
            if (position > startPosition) {
                send(MSG_PROGRESS, position - startPosition, 0);
            }
            // A part whose saved position already reached its end skips the network and goes
            // straight to the done message.
            if (position < endPosition) {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                // The Range end is inclusive, hence endPosition - 1: resuming at 1500 in [1000,
                // 2000) asks for bytes=1500-1999.
                conn.setRequestProperty("Range", "bytes=" + position + "-" + (endPosition - 1));
                in = conn.getInputStream();
                // A 206 response starts at position; 200 means the body starts at byte 0.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The server ignored the range and sends the whole file: skip to the part.
                    long skipped = 0;
                    // skip may return fewer bytes than asked, so it loops; a return of 0 or less
                    // stops the loop.
                    while (skipped < position) {
                        long n = in.skip(position - skipped);
                        if (n <= 0) {
                            break;
                        }
                        skipped += n;
                    }
                }
                file = new RandomAccessFile(filePath, "rw");
                // Seeks so this part's bytes land at their own offset of the file that the other
                // threads also write.
                file.seek(position);
                byte[] buf = new byte[40960];
                int len;
                // Each read is capped at the bytes left in the part, so the thread never writes
                // into the next thread's range, even when the server sent the whole file;
                // cancellation is seen only between blocks.
                while (!cancelled && position < endPosition && (len = in.read(buf, 0, Math.min(buf.length, endPosition - position))) != -1) {
                    file.write(buf, 0, len);
                    position += len;
                    // Saved after the block is written, so the stored position never runs ahead of
                    // the data this thread wrote.
                    manager.savePosition(threadId, position, url);
                    send(MSG_PROGRESS, len, 0);
                }
                // An early end of stream becomes an error through the catch, so a short part never
                // reports done.
                if (!cancelled && position < endPosition) {
                    throw new IOException("Stream ended before the end of the part");
                }
            }
            if (!cancelled) {
                // arg2 1111 marks this part done; after cancel neither this nor an error is sent.
                send(MSG_PROGRESS, 0, 1111);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure (timeout, bad URL, short stream) becomes MSG_ERROR with arg1 0; the
            // saved position is kept, so a later run resumes from it.
            send(MSG_ERROR, 0, 0);
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
            // Set in finally, so isComplete turns true after success, error and cancel alike.
            complete = true;
        }
    }

    private void send(int what, int arg1, int arg2) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        // The URL travels with each message so a handler serving several downloads can tell them
        // apart.
        msg.obj = url;
        handler.sendMessage(msg);
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isComplete() {
        return complete;
    }
}
