/*
 * Posts the article ids, joined by commas, with a source to the count path under commentDomain,
 * and handles the raw HTTP answer in its own onSuccess and onFailure. A body that parses as JSON
 * gives its errCode as the listener's type, and anything else gives -1. A failed request reports
 * -1 with the HTTP status as the code.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Comment counts of several articles from the comment server at commentDomain. That server
 * answers {"errCode", "data": [{"targetid", "commentnum"}]}; the listener gets errCode as its
 * type, 0 as its code, and the whole answer.
 */
public class CommentCountScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();
    private String commentDomain;
    private OnNetEndListener listener;

    public CommentCountScene(List<String> articleIds, int source, String commentDomain) {
        this.commentDomain = commentDomain;
        // Example: ids a, b and c become targetids "a,b,c"; an empty list gives an empty string.
        params.put("targetids", TextUtils.join(",", articleIds));
        params.put("source", source);
    }

    @Override
    protected String getPath() {
        return "/article/comment/count";
    }

    @Override
    protected String getUrl() {
        // The full URL is commentDomain with the path appended directly, and the path begins with
        // a slash.
        return commentDomain + getPath();
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    public void setCallback(OnNetEndListener listener) {
        // The listener is kept here because the two HTTP callbacks below call it directly.
        this.listener = listener;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        JSONObject resp = null;
        try {
            resp = new JSONObject(new String(responseBody, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An unreadable body and a body without errCode both give -1.
        int errCode = resp == null ? -1 : resp.optInt("errCode", -1);
        if (listener != null) {
            listener.onNetEnd(errCode, 0, "", resp, null);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (listener != null) {
            // No JSON reaches the listener on failure, only -1 and the status code.
            listener.onNetEnd(-1, statusCode, "", null, null);
        }
    }
}
