/*
 * Builds the request for the signed-in user's QR code, sending the platform account's userId and
 * token from AccountMgr.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * The address of the signed-in user's QR code picture (the answer's "data").
 */
public class GetQrCodeScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    /**
     * The account is read when the scene is built, so a scene made before a sign-in change still
     * sends the earlier credentials.
     */
    public GetQrCodeScene() {
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", account.userId);
        params.put("token", account.token);
    }

    @Override
    protected String getUrl() {
        return "/user/getqrcode";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
