/*
 * Fetches a URL with 10-second connect and read timeouts and returns the whole body in memory. Any
 * status other than 200, or any error, leaves data null. Errors are logged, not thrown.
 */
package com.tencent.game.pluginmanager.config;

import com.tencent.common.log.TLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET for config files; run it off the main thread.
 */
public class HttpDownloader {

    public static class Result {
        /** The body of a 200 answer, else null. */
        public byte[] data;
    }

    /**
     * Never returns null; callers should test result.data instead.
     */
    public static Result download(String url) {
        Result result = new Result();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // Copies the body in 4096-byte chunks until read returns -1 at the end of the
                // stream.
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
                result.data = out.toByteArray();
            }
        } catch (Throwable e) {
            TLog.e("HttpDownloader", url, e);
        } finally {
            // Disconnect runs on every path, including a failure after the connection was opened.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }
}
