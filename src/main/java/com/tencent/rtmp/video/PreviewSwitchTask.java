/*
 * Moves an open camera view to the other side. It flips the front flag and the mirror setting,
 * saves the current beauty and brightness into the push config, and informs TXRtmpApi. It then
 * closes and reopens the camera.
 */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXRtmpApi;

final class PreviewSwitchTask implements Runnable
{
    final BeautySurfaceView pusher;
    
    PreviewSwitchTask(final BeautySurfaceView pusher) {
        this.pusher = pusher;
    }
    
    @Override
    public final void run() {
        if (!this.pusher.cameraOpened) {
            return;
        }
        try {
            this.pusher.cameraConfig.frontCamera = !this.pusher.cameraConfig.frontCamera;
            // The levels are saved into pushConfig before the teardown and reopen below.
            this.pusher.pushConfig.beautyLevel = this.pusher.beautyLevel;
            this.pusher.pushConfig.brightnessLevel = this.pusher.brightnessLevel;
            this.pusher.pushConfig.mirror = !this.pusher.pushConfig.mirror;
            TXRtmpApi.switchCamera(this.pusher.cameraConfig.frontCamera);
            BeautySurfaceView.clearCameraOpened(this.pusher);
            this.pusher.releaseResources();
            this.pusher.cameraController.reset();
            BeautySurfaceView.openCamera(this.pusher);
        }
        catch (Exception ex) {
            // A failure releases resources and clears the opened flag, leaving the camera closed
            // with the flipped settings kept.
            ex.printStackTrace();
            this.pusher.releaseResources();
            BeautySurfaceView.clearCameraOpened(this.pusher);
        }
    }
}
