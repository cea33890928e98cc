package com.tencent.gamehelper.ui.clipimage;

/**
 * Gets the cropped picture the user picked: code is where it came from (ImageCropper.REQUEST_ALBUM
 * or REQUEST_CAMERA), filePath the cropped file.
 */
public interface ImageSelectCallback {
    void onImageSelected(int code, String filePath);
}
