/*
 * Writes this task's flag, which the constructor always sets to false, into the view's
 * beautyEnabled and its push config. If the camera is open it then restarts it fully: clear the
 * opened flag, release resources, reset the controller and reopen.
 */
package com.tencent.rtmp.video;

final class MirrorTask implements Runnable
{
    final boolean mirror;
    final BeautySurfaceView pusher;
    
    MirrorTask(final BeautySurfaceView pusher) {
        this.pusher = pusher;
        this.mirror = false;
    }
    
    @Override
    public final void run() {
        this.pusher.beautyEnabled = this.mirror;
        this.pusher.pushConfig.beautyEnabled = this.pusher.beautyEnabled;
        if (this.pusher.cameraOpened) {
            try {
                BeautySurfaceView.clearCameraOpened(this.pusher);
                this.pusher.releaseResources();
                this.pusher.cameraController.reset();
                BeautySurfaceView.openCamera(this.pusher);
            }
            catch (Exception ex) {
                // On failure, resources are released again and the opened flag is cleared, which
                // leaves the camera closed.
                ex.printStackTrace();
                this.pusher.releaseResources();
                BeautySurfaceView.clearCameraOpened(this.pusher);
            }
        }
    }
}
