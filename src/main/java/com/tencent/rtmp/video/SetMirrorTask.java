package com.tencent.rtmp.video;

/**
 * Sets whether the pushed picture is mirrored; with the camera open the encoder pass rebuilds its
 * texture coordinates (event type 0).
 */
final class SetMirrorTask implements Runnable {
    final boolean mirror;
    final BeautySurfaceView pusher;

    SetMirrorTask(BeautySurfaceView pusher, boolean mirror) {
        this.pusher = pusher;
        this.mirror = mirror;
    }

    @Override
    public final void run() {
        this.pusher.pushConfig.mirror = this.mirror;
        if (this.pusher.cameraOpened && this.pusher.inputPipeline != null) {
            WatermarkEncoderFilter.WatermarkFilterEvent event = new WatermarkEncoderFilter.WatermarkFilterEvent();
            event.eventType = 0;
            this.pusher.inputPipeline.onEvent(event);
        }
    }
}
