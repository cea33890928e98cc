// Stand-in for the QQ open SDK's IUiListener (QQ share service): how a share ended.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(int code, String message);

    void onCancel();
}
