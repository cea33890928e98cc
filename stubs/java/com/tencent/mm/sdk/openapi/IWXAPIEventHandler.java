// Stand-in for the WeChat SDK's event handler (WeChat sign-in service): hears the sign-in answer.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface IWXAPIEventHandler {
    void onResp(SendAuth.Resp resp);
}
