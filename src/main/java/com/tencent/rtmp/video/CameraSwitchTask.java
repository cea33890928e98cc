/*
 * Runs on the controller's handler to flip frontCamera and tell TXRtmpApi the new side. When a
 * camera is open, it also tears it down and reopens it through startPreview with the stored
 * resolution, fps and touch-focus values.
 */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXRtmpApi;

final class CameraSwitchTask implements Runnable
{
    final CameraController owner;
    
    CameraSwitchTask(final CameraController owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        try {
            this.owner.frontCamera = !this.owner.frontCamera;
            TXRtmpApi.switchCamera(this.owner.frontCamera);
            // With no open camera, only the flag and the TXRtmpApi state change.
            if (this.owner.camera != null) {
                // The preview callback is cleared before stopping and releasing, so no frame is
                // delivered to a released camera.
                this.owner.camera.setPreviewCallback(null);
                this.owner.camera.stopPreview();
                this.owner.camera.release();
                this.owner.camera = null;
                if (this.owner.surfaceTexture != null) {
                    this.owner.surfaceTexture.release();
                }
                this.owner.startPreview(this.owner.resolution, this.owner.fps, this.owner.touchFocusEnabled, this.owner.frontCamera);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
