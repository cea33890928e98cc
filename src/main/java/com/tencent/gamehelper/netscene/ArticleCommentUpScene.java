/*
 * Builds the up-vote request from the comment id, target id, up-type and the current login, signs
 * it with a g_tk value hashed from the local credential, and sends it as a hand-built form body
 * with a uin/skey cookie. The HTTP callbacks turn the raw reply into an errType: the JSON errCode
 * on a 200 with parseable JSON, otherwise -1. onResult then forwards that errType to the caller's
 * callback through the Handler.
 */
package com.tencent.gamehelper.netscene;

import android.os.Handler;
import android.text.TextUtils;

import com.tencent.gamehelper.device.ResultCallback;
import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.ui.share.ShareUtil;
import com.tencent.mid.api.MidService;

import java.util.HashMap;
import java.util.Map;

import oicq.wlogin_sdk.request.Ticket;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Up-votes one comment on the comment host (AppConfig.commentBaseUrl) rather than the shared base URL. The result is
 * delivered to the callback on the handler's thread.
 */
public class ArticleCommentUpScene extends BaseNetScene {
    private int upType;
    private int callbackId;
    private String targetId;
    private String commentId;

    private ResultCallback<JSONObject> callback;
    private Handler handler;

    /**
     * Read once in the constructor, so getParams and getGtk both use the login that was current
     * when the scene was built.
     */
    private final AccountMgr.PlatformAccountInfo accountInfo;

    public ArticleCommentUpScene(int callbackId, ResultCallback<JSONObject> callback, String targetId, String commentId, int upType) {
        this.callbackId = callbackId;
        this.targetId = targetId;
        this.commentId = commentId;
        this.upType = upType;
        this.callback = callback;
        // A no-argument Handler binds to the constructing thread's Looper, so the scene must be
        // created on a thread that has one (normally the UI thread); the callback later runs
        // there.
        this.handler = new Handler();
        accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
    }

    @Override
    protected String getUrl() {
        return "/article/comment/up/to/" + commentId;
    }

    @Override
    public String getFullUrl() {
        return AppConfig.commentBaseUrl + getUrl();
    }

    @Override
    protected Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("targetid", targetId);
        // source is always sent as 31, while uptype passes the constructor value through
        // unchanged.
        params.put("source", 31);
        params.put("uptype", upType);
        // g_tk is -1 when no credential is found, so the server still receives the key.
        params.put("g_tk", getGtk());
        params.put("deviceid", "" + MidService.getMid(AppInitializer.getInstance().getContext()));
        if (accountInfo != null) {
            // loginType 1 maps to logintype 0 and sends nothing else. loginType 2 maps to
            // logintype 1 and adds appid, access_token and openid. Any other type, or a null
            // account, sends no login fields.
            if (accountInfo.loginType == 1) {
                params.put("logintype", 0);
            } else if (accountInfo.loginType == 2) {
                params.put("logintype", 1);
                params.put("appid", ShareUtil.getAppId(AppInitializer.getInstance().getContext().getPackageName()));
                params.put("access_token", AppPrefs.getInstance().getAccessToken(accountInfo.uin));
                params.put("openid", AppPrefs.getInstance().getOpenId(accountInfo.uin));
            }
        }
        return params;
    }

    @Override
    protected int onResult(final int errType, final int errCode, final String errMsg, final JSONObject responseJSON) {
        // The outcome is posted rather than delivered directly, so the callback runs on the
        // Handler's thread, not on the network thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errType == 0) {
                    callback.onSuccess(callbackId, responseJSON, errMsg);
                } else {
                    // On failure the callback gets errType as its code and the reply JSON as text,
                    // or an empty string when there was no parseable reply.
                    callback.onFailure(callbackId, errType, responseJSON == null ? "" : responseJSON.toString());
                }
            }
        });

        return 0;
    }

    @Override
    public byte[] getPostData() {
        // Joins every entry as key=value followed by an ampersand, in HashMap iteration order; for
        // example {uptype=1} gives "uptype=1&". The values are not URL-encoded, and an empty map
        // yields null.
        Map<String, Object> params = getParams();
        if (!params.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> m : params.entrySet()) {
                sb.append(m.getKey() + "=" + m.getValue().toString() + "&");
            }
            return sb.toString().getBytes();
        }
        return null;
    }

    @Override
    public void onHttpSuccess(int i, Header[] headers, byte[] bytes) {
        // Only status 200 is parsed. The JSON's errCode becomes errType, so the success callback
        // fires only when the server reports errCode 0. A missing errCode becomes -1.
        if (i == 200) {
            JSONObject json = null;
            if (bytes == null) {
                // A 200 with no body is treated as failure, with errType -1.
                onResult(-1, -1, "", null);
                return;
            } else {
                try {
                    String jsonStr = new String(bytes);
                    json = new JSONObject(jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (json != null) {
                // errorCode is passed as 0 here because the server status is already carried in
                // errType.
                onResult(json.optInt("errCode", -1), 0, "", json);
            } else {
                onResult(-1, -1, "", null);
            }
        } else {
            onResult(-1, -1, new String(bytes), null);
        }
    }

    @Override
    public void onHttpFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        // The HTTP status travels as errCode, but the callback only looks at errType, which is -1
        // here.
        onResult(-1, i, "", null);
    }

    @Override
    public String getCookie() {
        String user = AppPrefs.getInstance().getString("account_name");
        Ticket ticket = AppPrefs.getInstance().getLocalTicket(user, 4096);
        // The cookie pairs the stored account name, prefixed with o, with the signature of the
        // local ticket fetched with 4096. skey is empty when no ticket is stored.
        return "uin=o" + user + "; skey=" + (ticket == null ? "" : new String(ticket._sig));
    }

    /**
     * Picks the credential by login type: the local ticket signature for type 1, the stored access
     * token for type 2, and none otherwise. It then hashes that string; an empty or missing
     * credential returns -1.
     */
    private int getGtk() {
        String user = AppPrefs.getInstance().getString("account_name");
        String result = "";
        if (accountInfo != null) {
            if (accountInfo.loginType == 1) {
                Ticket ticket = AppPrefs.getInstance().getLocalTicket(user, 4096);
                result = ticket == null ? "" : new String(ticket._sig);
            } else if (accountInfo.loginType == 2) {
                result = AppPrefs.getInstance().getAccessToken(accountInfo.uin);
            }
        }
        int gtk = -1;
        if (!TextUtils.isEmpty(result)) {
            int hash = 2013;
            int len = result.length();
            for (int i = 0; i < len; i++) {
                // Each step adds the hash shifted left by 5, masked to 31 bits, plus the character
                // code. For the one-character string "a" (97): 2013 + 64416 + 97 = 66526.
                hash += (hash << 5 & 2147483647) + result.charAt(i);
            }
            // Masking with Integer.MAX_VALUE clears the sign bit, so the hash is never negative
            // after overflow.
            gtk = hash & 2147483647;
        }
        return gtk;
    }
}
