/*
 * Runs on the controller's handler as the second half of stopPreview. It detaches the touch
 * listener, stops and releases the camera, releases the texture, reports capture as off to
 * TXRtmpApi and then signals lock.
 */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

/**
 * Releases the camera and texture, then wakes stopPreview. With no camera, or if a release step throws,
 * previewStopped stays false and the waiter times out.
 */
final class PreviewStopTask implements Runnable
{
    final CameraController owner;
    
    PreviewStopTask(final CameraController owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        if (this.owner.camera != null) {
            TXLog.i(CameraController.TAG, "stop preview");
            try {
                this.owner.videoView.setGLOnTouchListener(null);
                // Errors from clearing the callback or stopping the preview are only printed, so
                // release still runs afterwards.
                try {
                    this.owner.camera.setPreviewCallback(null);
                    this.owner.camera.stopPreview();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                this.owner.camera.release();
                this.owner.camera = null;
                if (this.owner.surfaceTexture != null) {
                    this.owner.surfaceTexture.release();
                }
                TXRtmpApi.setVideoCaptureState(false);
                // The flag is set under the lock before notifyAll, so a waiter either sees it
                // before waiting or is woken by the notify.
                synchronized (this.owner.lock) {
                    this.owner.previewStopped = true;
                    this.owner.lock.notifyAll();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
