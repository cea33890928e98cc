// Stand-in for the Midas pay SDK entry (pay service). Plain: there is no pay server and no pay
// screen; every launched payment answers unpaid on the main thread. Only a test's own call to
// setPaidForTest may make it answer paid.
package com.tencent.midas.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tencent.midas.api.request.APMidasBaseRequest;

public class APMidasPayAPI {
    private static volatile boolean paidForTest;

    /** For tests only: what launched payments answer from now on. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void setEnv(String env) {
    }

    public static void setLogEnable(boolean enable) {
    }

    public static void init(Activity activity, APMidasBaseRequest request) {
    }

    public static void launchPay(Activity activity, APMidasBaseRequest request, final IAPMidasPayCallBack callBack) {
        final boolean paid = paidForTest;
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onPayResult(paid);
            }
        });
    }
}
