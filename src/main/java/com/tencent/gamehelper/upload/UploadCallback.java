package com.tencent.gamehelper.upload;

import org.json.JSONObject;

/**
 * Outcome of an ImageUploader or ImageUploadTask, on the main thread.
 */
public interface UploadCallback {
    void onUploadSuccess();

    void onUploadCancel();

    void onUploadResult(JSONObject result);
}
