/*
 * Receives each camera preview frame and, once after each start, broadcasts which camera side is
 * active. It then forwards the NV21 bytes to TXRtmpApi.sendVideoWithYUV using the controller's
 * preview size.
 */
package com.tencent.rtmp.video;

import android.content.Intent;
import android.hardware.Camera;

import com.tencent.rtmp.TXRtmpApi;

final class PreviewCallbackImpl implements Camera.PreviewCallback
{
    final CameraController owner;
    
    PreviewCallbackImpl(final CameraController owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onPreviewFrame(final byte[] data, final Camera camera) {
        // The buffer is allocated once from the first frame's length and returned to the camera
        // after every frame.
        if (this.owner.previewBuffer == null) {
            this.owner.previewBuffer = new byte[data.length];
        }
        if (this.owner.switchPending) {
            final Intent intent = new Intent("com.tencent.rtmp.video.TXVideoRecorder.OnSwitchCamera");
            intent.putExtra("streamUrl", "TXRTMPSDK_VIDEO_YUVSOURCE_LOCALCAMERA");
            intent.putExtra("bFront", this.owner.frontCamera);
            this.owner.context.sendBroadcast(intent);
            // Cleared after sending, so only the first frame after startPreview broadcasts.
            this.owner.switchPending = false;
        }
        TXRtmpApi.sendVideoWithYUV(data, 1, this.owner.previewWidth, this.owner.previewHeight, false);
        camera.addCallbackBuffer(this.owner.previewBuffer);
    }
}
