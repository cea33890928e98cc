// Stand-in for the COS (cloud object storage) SDK's COSClient (library code). The upload really
// happens: the file is POSTed to the app's own API host (AppConfig.apiBaseUrl, which a run points
// at the server stand-in) under /cos/<region>/<appId>/<bucket><cosPath>, signed with the upload
// signature in the Authorization header, and the server's JSON answer is handed back.
package com.tencent.cos;

import android.content.Context;

import com.tencent.gamehelper.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class COSClient {
    private final String appId;
    private final COSClientConfig config;

    public COSClient(Context context, String appId, COSClientConfig config, String persistenceId) {
        this.appId = appId;
        this.config = config;
    }

    /**
     * Uploads the local file at srcPath as cosPath (which starts with "/") in the bucket; returns
     * the server's JSON answer (empty when it sent no body). Blocks: call it off the main thread.
     */
    public JSONObject putObject(String bucket, String cosPath, String srcPath, String sign) throws IOException {
        URL url = new URL(AppConfig.apiBaseUrl + "/cos/" + config.getEndPoint().getRegion() + "/" + appId + "/"
                + bucket + cosPath);
        File file = new File(srcPath);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Authorization", sign);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(file.length());
            InputStream in = new FileInputStream(file);
            try {
                OutputStream out = connection.getOutputStream();
                copy(in, out);
                out.close();
            } finally {
                in.close();
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("upload failed: HTTP " + status);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream response = connection.getInputStream();
            try {
                copy(response, body);
            } finally {
                response.close();
            }
            String text = body.toString("UTF-8").trim();
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            throw new IOException("upload answer is not JSON", e);
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
