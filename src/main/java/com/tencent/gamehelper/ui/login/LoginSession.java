package com.tencent.gamehelper.ui.login;

import android.content.Context;

import java.util.Arrays;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;

/**
 * The QQ sign-in of this process. It signs an account in through the sign-in SDK and asks for a
 * per-domain key for each domain in userSigInfo, the domains the web pages get a p_skey cookie
 * for.
 */
public class LoginSession {
    private static volatile LoginSession instance = null;

    public final WUserSigInfo userSigInfo = new WUserSigInfo();

    private LoginSession() {
        userSigInfo._domains.addAll(Arrays.asList("game.qq.com"));
    }

    public static LoginSession getInstance() {
        if (instance == null) {
            synchronized (LoginSession.class) {
                if (instance == null) {
                    instance = new LoginSession();
                }
            }
        }
        return instance;
    }

    /**
     * Signs the account in under the app's sign-in id; 0 on success, else the SDK's error code.
     */
    public int login(Context context, String account, String password) {
        WtloginHelper helper = new WtloginHelper(context.getApplicationContext());
        return helper.Login(account, 1600000018L, password,
                userSigInfo._domains.toArray(new String[userSigInfo._domains.size()]));
    }
}
