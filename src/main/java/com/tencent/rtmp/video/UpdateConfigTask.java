package com.tencent.rtmp.video;

/**
 * Runs on the encoder thread: takes the new push config and applies its bitrate to the codec.
 */
final class UpdateConfigTask implements Runnable {
    final CameraController2.PushConfig pushConfig;
    final HWVideoEncoder encoder;

    UpdateConfigTask(HWVideoEncoder encoder, CameraController2.PushConfig pushConfig) {
        this.encoder = encoder;
        this.pushConfig = pushConfig;
    }

    @Override
    public final void run() {
        this.encoder.config = this.pushConfig;
        new SetBitrateTask(this.encoder, this.pushConfig.bitrate).run();
    }
}
