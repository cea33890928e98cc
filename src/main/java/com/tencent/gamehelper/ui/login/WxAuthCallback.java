package com.tencent.gamehelper.ui.login;

import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Hears the answer to a WeChat sign-in request: onSuccess when the user agreed (the response
 * carries the one-time code), onFailure otherwise.
 */
public interface WxAuthCallback {
    void onSuccess(SendAuth.Resp resp);

    void onFailure(SendAuth.Resp resp);
}
