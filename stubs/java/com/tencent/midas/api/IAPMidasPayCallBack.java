// Stand-in for Midas's pay callback (pay service): hears how a launched payment ended.
package com.tencent.midas.api;

public interface IAPMidasPayCallBack {
    void onPayResult(boolean paid);
}
