// Stand-in for the WeChat SDK's API object (WeChat sign-in service).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
    /** Asks WeChat to sign the user in; the answer reaches the handler. */
    boolean sendReq(SendAuth.Req req, IWXAPIEventHandler handler);

    /** Hands a share to WeChat; true when WeChat took it. */
    boolean sendReq(SendMessageToWX.Req req);
}
