/*
 * Applies a new target frame rate to an open camera view, clamped to 1..30. It then resets the
 * view's fps window and frame counter so rate measurement starts fresh.
 */
package com.tencent.rtmp.video;

final class FrameRateTask implements Runnable
{
    final int fps;
    final BeautySurfaceView pusher;
    
    FrameRateTask(final BeautySurfaceView pusher, final int fps) {
        this.pusher = pusher;
        this.fps = fps;
    }
    
    @Override
    public final void run() {
        if (!this.pusher.cameraOpened) {
            return;
        }
        this.pusher.targetFps = this.fps;
        // For example, 0 becomes 1 and 60 becomes 30. A closed camera returns early and leaves
        // targetFps unchanged.
        if (this.pusher.targetFps <= 0) {
            this.pusher.targetFps = 1;
        }
        else if (this.pusher.targetFps > 30) {
            this.pusher.targetFps = 30;
        }
        BeautySurfaceView.resetFpsWindow(this.pusher);
        BeautySurfaceView.resetFrameCounter(this.pusher);
    }
}
