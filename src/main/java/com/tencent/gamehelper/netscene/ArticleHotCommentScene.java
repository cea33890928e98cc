/*
 * Fetches the hot comments of one article from a caller-supplied base URL and turns the raw HTTP
 * response into exactly one onResult call and, if a listener is set, one onNetEnd call. The query
 * is built into the path, so getParams supplies nothing. onSuccess parses the body as JSON and
 * passes on its errCode, while every failure path reports -1. The listener and tag are read only
 * when a response arrives, so they must be set before then.
 */
package com.tencent.gamehelper.netscene;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleHotCommentScene extends BaseNetScene {

    private OnNetEndListener listener;
    private String articleId;
    private String baseUrl;
    private Object tag;
    private int source;
    public ArticleHotCommentScene(String articleId, int source, String baseUrl) {
        this.articleId = articleId;
        this.source = source;
        this.baseUrl = baseUrl;
    }

    @Override
    protected String getPath() {
        StringBuilder path = new StringBuilder();
        // Example: articleId "42" and source 3 give "/article/42/hotcomment?source=3&reqnum=10".
        // The values are appended without URL encoding.
        path.append("/article/").append(articleId).append("/hotcomment?")
                .append("source").append("=").append(source)
                .append("&").append("reqnum").append("=").append(10);
        return path.toString();
    }

    @Override
    public String getUrl() {
        // The path starts with '/', so a baseUrl that ends in '/' produces "//" in the URL.
        return baseUrl + getPath();
    }

    @Override
    protected Map<String, Object> getParams() {
        return null;
    }

    @Override
    public byte[] getBody() {
        return super.buildBody();
    }

    @Override
    protected int onResult(int errCode, int errSubCode, String message, JSONObject resp) {
        return 0;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        if (statusCode == 200) {
            JSONObject resp = null;
            // A 200 response with no body is reported like a parse failure, with -1/-1, an empty
            // message and a null response.
            if (responseBody == null) {
                onResult(-1, -1, "", null);
                if (listener != null) {
                    listener.onNetEnd(-1, -1, "", null, tag);
                }
                return;
            } else {
                try {
                    // The bytes are decoded with the platform default charset.
                    String str = new String(responseBody);
                    resp = new JSONObject(str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // resp is still null here when the JSONException above was caught.
            if (resp == null) {
                onResult(-1, -1, "", null);
                if (listener != null) {
                    listener.onNetEnd(-1, -1, "", null, tag);
                }
            } else {
                // A parsed response always gets errSubCode 0. A body without "errCode" yields -1,
                // so it reads as a failure even though the HTTP call succeeded.
                int errCode = resp.optInt("errCode", -1);
                onResult(errCode, 0, "", resp);
                if (listener != null) {
                    listener.onNetEnd(errCode, 0, "", resp, tag);
                }
            }
        } else {
            // For any non-200 status, the body text, if there is one, becomes the message passed
            // on.
            String message = responseBody == null ? "" : new String(responseBody);
            onResult(-1, -1, message, null);
            if (listener != null) {
                listener.onNetEnd(-1, -1, message, null, tag);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // The HTTP status is passed in the errSubCode slot, and errCode is always -1.
        onResult(-1, statusCode, "", null);
        if (listener != null) {
            listener.onNetEnd(-1, statusCode, "", null, tag);
        }
    }

    @Override
    public void setListener(OnNetEndListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }
}
