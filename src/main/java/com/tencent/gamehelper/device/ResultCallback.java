/*
 * Reports a command's result, or its error code and message, back to the caller.
 */
package com.tencent.gamehelper.device;

public interface ResultCallback<T> {

    public void onSuccess(int cmd, T result, Object extra);

    public void onFailure(int cmd, int errCode, String errMsg);
}
