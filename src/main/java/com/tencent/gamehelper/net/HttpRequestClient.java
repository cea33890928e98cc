/*
 * Runs each request on a thread of a cached pool, so post and get return at once and requests can
 * run in parallel. execute takes a copy of the current scene key and timeout, opens an
 * HttpURLConnection, writes any body, and collects the status, headers and body before it calls
 * back the scene. That callback runs on the pool thread, and BaseNetScene.deliver decides where
 * the handling goes from there. Set the key and timeout before the call they are meant for.
 */
package com.tencent.gamehelper.net;

import android.content.Context;

import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.utils.LogUtil2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * Sends the scenes' HTTP requests on background threads and reports each outcome to its scene:
 * onHttpSuccess for status 200, else onHttpFailure with the status (-1 when no answer came).
 */
public class HttpRequestClient {
    private static final String TAG = "HttpRequestClient";

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private String sceneKey;
    private int timeout = 15000;

    /** Names the scene of the next request in the log. */
    public void setSceneKey(String sceneKey) {
        this.sceneKey = sceneKey;
    }

    /** Connect and read timeout of the next request, in ms. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * headers must not be null. A given contentType is appended last, and since a later header of
     * one name wins, it replaces any Content-Type already in headers.
     */
    public void post(Context context, String url, Header[] headers, HttpEntity entity, String contentType, BaseNetScene scene) {
        if (contentType != null) {
            List<Header> all = new ArrayList<Header>();
            for (Header h : headers) {
                all.add(h);
            }
            all.add(new BasicHeader("Content-Type", contentType));
            headers = all.toArray(new Header[all.size()]);
        }
        execute("POST", url, headers, entity, scene);
    }

    public void get(String url, BaseNetScene scene) {
        execute("GET", url, new Header[0], null, scene);
    }

    private void execute(final String method, final String url, final Header[] headers, final HttpEntity entity, final BaseNetScene scene) {
        // Copied now, so that a later setSceneKey or setTimeout meant for another request cannot
        // change this one while it waits in the pool.
        final String key = sceneKey;
        final int timeout = this.timeout;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 unless the server answered, so a failed connect reports -1 with null
                // headers and body.
                int status = -1;
                Header[] responseHeaders = null;
                byte[] body = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    for (Header h : headers) {
                        // a later header of one name replaces the earlier one
                        connection.setRequestProperty(h.getName(), h.getValue());
                    }
                    if (entity != null) {
                        // Needed before getOutputStream; the stream is closed in finally even if
                        // writeTo throws.
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        try {
                            entity.writeTo(out);
                        } finally {
                            out.close();
                        }
                    }
                    // An IOException while reading the body still reports this status.
                    status = connection.getResponseCode();
                    List<Header> list = new ArrayList<Header>();
                    for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
                        // HttpURLConnection lists the status line under a null key, which is
                        // skipped; each value of a repeated header becomes its own Header.
                        if (e.getKey() != null) {
                            for (String value : e.getValue()) {
                                list.add(new BasicHeader(e.getKey(), value));
                            }
                        }
                    }
                    responseHeaders = list.toArray(new Header[list.size()]);
                    // getInputStream throws for error codes, so 400 and above read the error
                    // stream, which may be null and then leaves body null.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    body = in == null ? null : readAll(in);
                } catch (IOException e) {
                    LogUtil2.e(TAG, key + " " + url + ": " + e);
                    // Runs before finally disconnects, and the return skips the success path.
                    scene.onHttpFailure(status, responseHeaders, body, e);
                    return;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                LogUtil2.d(TAG, key + " " + url + " -> " + status);
                // Only exactly 200 counts as success; a 204 or 304 goes to onHttpFailure with its
                // body and a null error.
                if (status == 200) {
                    scene.onHttpSuccess(status, responseHeaders, body);
                } else {
                    scene.onHttpFailure(status, responseHeaders, body, null);
                }
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            // Reads 4096 bytes at a time until the stream ends; an empty stream gives an empty
            // array, not null.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
