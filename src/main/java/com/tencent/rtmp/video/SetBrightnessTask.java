package com.tencent.rtmp.video;

/**
 * Like BeautyTask for the brightness level: -1 skips the update, and the clamped level stored on
 * the view is the one applied.
 */
final class SetBrightnessTask implements Runnable {
    final int brightness;
    final BeautySurfaceView pusher;

    SetBrightnessTask(BeautySurfaceView pusher, int brightness) {
        this.pusher = pusher;
        this.brightness = brightness;
    }

    @Override
    public final void run() {
        if (this.pusher.cameraOpened && this.pusher.beautyFilter != null && this.brightness != -1) {
            this.pusher.beautyFilter.setBrightnessLevel(this.pusher.brightnessLevel);
        }
    }
}
