package com.tencent.rtmp.video;

/**
 * Runs on the main thread after the camera failed to open: the session ends, so a rebuilt surface
 * does not try the same camera again.
 */
final class CameraErrorTask implements Runnable {
    final BeautySurfaceView pusher;

    CameraErrorTask(BeautySurfaceView pusher) {
        this.pusher = pusher;
    }

    @Override
    public final void run() {
        this.pusher.stopCamera();
    }
}
