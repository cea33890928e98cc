// Stand-in for the WeChat SDK's WXAPIFactory (WeChat sign-in and share service). Plain: there is no
// WeChat app or server; a sign-in request is agreed to at once and answered on the main thread with
// a fresh random one-time code and the request's state; a share is taken when it carries a message.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(SendAuth.Req req, final IWXAPIEventHandler handler) {
                final SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = 0;
                resp.code = UUID.randomUUID().toString().replace("-", "");
                resp.state = req.state;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResp(resp);
                    }
                });
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                return req != null && req.message != null;
            }
        };
    }
}
