package com.tencent.gamehelper.netscene;

import android.os.Handler;
import android.os.Looper;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.utils.LogUtil2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One server call. A scene names its path and params; NetSceneQueue posts them to
 * AppConfig.apiBaseUrl + path and hands the HTTP outcome back through onHttpSuccess/onHttpFailure.
 * The answer {"result", "returnCode", "returnMsg", "data"} reaches the scene's result hook, then
 * its listener, both on the UI thread (on the network thread for submitBackground).
 * The scenes come from several versions of the app, so each hook below has its other names.
 */
public abstract class BaseNetScene {
    private static final String TAG = "BaseNetScene";
    /** errType when no HTTP answer came (errCode -1) or it was not 200 (errCode = the status). */
    private static final int ERR_NETWORK = -1;
    /** errType when a 200 answer held no JSON object. */
    private static final int ERR_BAD_JSON = -2;
    /** Key of the long connection's TEA packets: a placeholder, as the server's own is not known. */
    private static final String TEA_KEY = "YOUR_TEA_KEY_16B";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnNetEndListener listener;
    private Object tag;
    private Map<String, Object> postParams;
    boolean background;

    public static String getTeaKey() {
        return TEA_KEY;
    }

    protected abstract Map<String, Object> getParams();

    // The path: each version's scenes override one of these names.
    protected String getPath() {
        return null;
    }

    protected String getUrlPath() {
        return getPath();
    }

    protected String getRequestPath() {
        return getUrlPath();
    }

    /** The whole URL, unless a scene returns just its path here. */
    protected String getUrl() {
        return AppConfig.apiBaseUrl + getRequestPath();
    }

    public String getFullUrl() {
        String url = getUrl();
        return url.startsWith("/") ? AppConfig.apiBaseUrl + url : url;
    }

    protected String getCommandName() {
        return getClass().getSimpleName();
    }

    public String getSceneKey() {
        return getCommandName();
    }

    protected int getTimeout() {
        return 15000;
    }

    public String getContentType() {
        return null;
    }

    public String getCookie() {
        return null;
    }

    public List<Header> getHeaders() {
        List<Header> headers = new ArrayList<Header>();
        String cookie = getCookie();
        if (cookie != null) {
            headers.add(new BasicHeader("Cookie", cookie));
        }
        return headers;
    }

    protected void setPostParams(Map<String, Object> params) {
        postParams = params;
    }

    /** The params as an x-www-form-urlencoded body (UTF-8); no params give an empty body. */
    protected byte[] buildBody() {
        StringBuilder sb = new StringBuilder();
        if (postParams != null) {
            try {
                for (Map.Entry<String, Object> m : postParams.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(m.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(m.getValue()), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString().getBytes();
    }

    public byte[] getBody() {
        return buildBody();
    }

    public byte[] getPostData() {
        setPostParams(getParams());
        return getBody();
    }

    // The listener and the object it gets back as its last argument, under each version's names.
    public void setCallback(OnNetEndListener listener) {
        this.listener = listener;
    }

    public void setOnNetEndListener(OnNetEndListener listener) {
        setCallback(listener);
    }

    public void setListener(OnNetEndListener listener) {
        setCallback(listener);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setReserves(Object reserves) {
        setTag(reserves);
    }

    public void setUserData(Object userData) {
        setTag(userData);
    }

    public void setExtra(Object extra) {
        setTag(extra);
    }

    public void setCallbackData(Object data) {
        setTag(data);
    }

    public void onHttpSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onSuccess(statusCode, headers, responseBody);
            }
        });
    }

    public void onHttpFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    /** The answer is handled on the UI thread, or on the network thread for submitBackground. */
    private void deliver(Runnable handling) {
        if (background) {
            handling.run();
        } else {
            mainHandler.post(handling);
        }
    }

    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        JSONObject resp = null;
        try {
            resp = responseBody == null ? null : new JSONObject(new String(responseBody, "UTF-8"));
        } catch (JSONException | UnsupportedEncodingException e) {
            LogUtil2.e(TAG, getFullUrl() + " answered no JSON: " + e);
        }
        if (resp == null) {
            end(ERR_BAD_JSON, statusCode, "数据异常，请稍后重试", null);
        } else {
            end(resp.optInt("result", ERR_BAD_JSON), resp.optInt("returnCode"), resp.optString("returnMsg"), resp);
        }
    }

    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        LogUtil2.e(TAG, getFullUrl() + " failed: " + statusCode + " " + error);
        end(ERR_NETWORK, statusCode, "网络异常，请稍后重试", null);
    }

    private void end(int errType, int errCode, String msg, JSONObject resp) {
        onResult(errType, errCode, msg, resp);
        if (listener != null) {
            listener.onNetEnd(errType, errCode, msg, resp, tag);
        }
    }

    // The result hook: each version's scenes override one of these names.
    protected int onResult(int errType, int errCode, String msg, JSONObject resp) {
        return onResponse(errType, errCode, msg, resp);
    }

    protected int onResponse(int errType, int errCode, String msg, JSONObject resp) {
        return parseResponse(errType, errCode, msg, resp);
    }

    protected int parseResponse(int errType, int errCode, String msg, JSONObject resp) {
        return handleResponse(errType, errCode, msg, resp);
    }

    protected int handleResponse(int errType, int errCode, String msg, JSONObject resp) {
        return onNetEnd(errType, errCode, msg, resp);
    }

    protected int onNetEnd(int errType, int errCode, String msg, JSONObject resp) {
        return onMessageReceived(errType, errCode, msg, resp);
    }

    public int onMessageReceived(int errType, int errCode, String msg, JSONObject resp) {
        return 0;
    }
}
