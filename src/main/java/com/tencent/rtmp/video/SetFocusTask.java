package com.tencent.rtmp.video;

/**
 * Focuses at a point the app asked for, with the indicator shown. The constructor takes y before
 * x. Acts only with an open camera and touch focus on.
 */
final class SetFocusTask implements Runnable {
    final int x;
    final int y;
    final BeautySurfaceView pusher;

    SetFocusTask(BeautySurfaceView pusher, int y, int x) {
        this.pusher = pusher;
        this.y = y;
        this.x = x;
    }

    @Override
    public final void run() {
        if (this.pusher.cameraOpened && this.pusher.cameraConfig.touchFocus) {
            BeautySurfaceView.applyFocus(this.pusher, this.x, this.y, this.pusher, true);
        }
    }
}
