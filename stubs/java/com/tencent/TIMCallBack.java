// Stand-in for the IM SDK's TIMCallBack (instant messaging service): result of a group call.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
