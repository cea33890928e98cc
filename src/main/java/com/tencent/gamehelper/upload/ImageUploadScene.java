/*
 * The URL is the path plus the query map, and the same map is returned as the params; the file is
 * read only when getBody is called. The constructor adds the account fields and putQuery appends
 * more afterwards, in insertion order.
 */
package com.tencent.gamehelper.upload;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.utils.BitmapUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts one picture file as the request body (image/jpeg) to the app's API host; the user, token
 * and what the picture is for go in the query.
 */
class ImageUploadScene extends BaseNetScene {
    private final String path;
    private final String filePath;
    private final Map<String, Object> query = new LinkedHashMap<>();

    ImageUploadScene(String path, String filePath) {
        this.path = path;
        this.filePath = filePath;
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        if (account != null) {
            query.put("userId", account.userId);
            query.put("token", account.token);
        }
    }

    void putQuery(String key, Object value) {
        query.put(key, value);
    }

    @Override
    protected String getUrlPath() {
        StringBuilder sb = new StringBuilder(path);
        // The first entry gets '?' and the rest '&'. Example: path /game/uploadrolepic, userId 7,
        // token "a b" gives /game/uploadrolepic?userId=7&token=a+b, since URLEncoder turns a space
        // into '+'; keys are not encoded.
        char sep = '?';
        try {
            for (Map.Entry<String, Object> e : query.entrySet()) {
                sb.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    @Override
    protected Map<String, Object> getParams() {
        return query;
    }

    @Override
    public String getContentType() {
        return "image/jpeg";
    }

    @Override
    public byte[] getBody() {
        byte[] data = BitmapUtils.readBytes(filePath);
        // When readBytes yields null, an empty body is sent instead.
        return data != null ? data : new byte[0];
    }
}
