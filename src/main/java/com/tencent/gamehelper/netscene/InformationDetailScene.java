/*
 * Fetches the detail of one information item. It can go through the normal scene flow, or through
 * sendPostRequest, which posts the request itself with HttpURLConnection on the network looper and
 * routes the outcome into onSuccess or onFailure. onResult reports a failure statistic when either
 * code is nonzero. It always reports a fetch count together with the time elapsed since
 * construction.
 */
package com.tencent.gamehelper.netscene;

import android.os.Handler;

import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.stats.StatReporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * 资讯详情信息
 */
public class InformationDetailScene extends BaseNetScene {
    private int logBase;
    private Map<String, Object> params = new HashMap<String, Object>();
    /**
     * Set in the constructor, so the reported duration includes any time spent waiting before the
     * request is sent.
     */
    private long startTime;
    private long infoId;

    public InformationDetailScene(long infoId, int channelId, int itemPos, int logBase) {
        params.put("iInfoId", infoId);
        // The channel id is sent under the "gameId" key.
        params.put("gameId", channelId);
        params.put("pos", itemPos);
        this.logBase = logBase;
        this.infoId = infoId;
        startTime = System.currentTimeMillis();
    }

    /**
     * putAll overwrites keys that already exist, including the constructor's iInfoId, gameId and
     * pos. It only takes effect if called before the request is built.
     */
    public void addParams(Map<String, Object> params) {
        if (params != null) {
            this.params.putAll(params);
        }
    }
    @Override
    protected String getPath() {
        return "/game/detailinfov2";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errCode, int errSubCode, String message, JSONObject resp) {
        if (errCode != 0 || errSubCode != 0) {
            // Both report ids are offsets from the caller's logBase.
            StatReporter.report(logBase + 26, errCode, errSubCode, message, resp);
        }
        // The elapsed milliseconds are cast to int and sent with the info id as text.
        StatReporter.report(logBase + 25, "资讯详情信息拉取次数",
                getUrl(), "InformationDetailActivity", "" + infoId,
                (int)(System.currentTimeMillis() - startTime));
        return 0;
    }

    public void sendPostRequest() {
        // The runnable runs on the network looper's thread, so onSuccess, onFailure and any
        // listener calls they make happen there, not on the caller's thread.
        Handler h = new Handler(DeviceInfo.getInstance().getNetLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                OutputStream o = null;
                ByteArrayOutputStream out = null;
                int errCode = -1;
                Header[] headers = null;
                byte content[] = null;
                InputStream in = null;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(getUrl());
                    connection = (HttpURLConnection)url.openConnection();
                    connection.setRequestMethod("POST");
                    // add params
                    setPostParams(params);
                    byte[] body = getBody();
                    // Content-Length and setDoOutput have to be set before connect().
                    // HttpURLConnection rejects request property changes once the connection is
                    // made.
                    connection.setRequestProperty("Content-Length", String.valueOf(body.length));
                    connection.setDoOutput(true);
                    connection.connect();
                    o = connection.getOutputStream();
                    o.write(body);
                    o.flush();
                    // For a status of 400 or above, getInputStream throws IOException. The catch
                    // then calls onFailure with this status, null headers and null content.
                    errCode = connection.getResponseCode();
                    in = connection.getInputStream();
                    Map<String, List<String>> map = connection.getHeaderFields();
                    out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    // Copies the body in 1024-byte chunks until read returns -1.
                    int count = in.read(buffer);
                    while (count != -1) {
                        out.write(buffer, 0, count);
                        count = in.read(buffer);
                    }
                    // The connection is also disconnected in finally. This early call only
                    // releases it sooner.
                    connection.disconnect();
                    content = out.toByteArray();
                    List<BasicHeader> basicHeaderLst = new ArrayList<>();
                    for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                        // Each header's value list is turned into text such as "[a, b]". The
                        // status-line entry has a null key, which becomes "null" through the
                        // string concatenation.
                        BasicHeader basicHeader = new BasicHeader(entry.getKey() + "", entry.getValue() != null ? entry.getValue().toString() : "");
                        basicHeaderLst.add(basicHeader);
                    }
                    headers = new Header[basicHeaderLst.size()];
                    for (int i = 0; i < headers.length; i++) {
                        headers[i] = basicHeaderLst.get(i);
                    }
                    // Only 200 counts as success. Other statuses that still returned a body go to
                    // onFailure with a null error.
                    if (errCode == 200) {
                        onSuccess(errCode, headers, content);
                    } else {
                        onFailure(errCode, headers, content, null);
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                    // errCode stays -1 if the failure happened before a response code was read.
                    onFailure(errCode, headers, content, e1);
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
