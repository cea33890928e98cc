package com.tencent.rtmp.video;

/**
 * Turns the beauty filter's sharpening (USM) on or off; the view's flag is already set.
 */
final class SetUsmTask implements Runnable {
    final boolean enabled;
    final BeautySurfaceView pusher;

    SetUsmTask(BeautySurfaceView pusher, boolean enabled) {
        this.pusher = pusher;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        if (this.pusher.beautyFilter != null) {
            this.pusher.beautyFilter.enableUSM(this.enabled);
        }
    }
}
