/*
 * Closes the camera and reopens it only if this task's version still equals the view's
 * sessionCounter and cameraState is 0. A task created for an earlier session therefore leaves the
 * camera closed.
 */
package com.tencent.rtmp.video;

final class VersionCheckTask implements Runnable
{
    final int version;
    final BeautySurfaceView pusher;
    
    VersionCheckTask(final BeautySurfaceView pusher, final int version) {
        this.pusher = pusher;
        this.version = version;
    }
    
    @Override
    public final void run() {
        BeautySurfaceView.closeCamera(this.pusher);
        synchronized (this) {
            if (this.version != this.pusher.sessionCounter) {
                return;
            }
        }
        if (this.pusher.cameraState == 0) {
            BeautySurfaceView.openCamera(this.pusher);
        }
    }
}
