package com.tencent.rtmp.video;

import android.graphics.Bitmap;

/**
 * Puts the watermark into the push config and, with a pipeline built, rebuilds the encoder pass
 * so it draws the new one (null removes it).
 */
final class SetWatermarkTask implements Runnable {
    final Bitmap watermark;
    final BeautySurfaceView pusher;

    SetWatermarkTask(BeautySurfaceView pusher, Bitmap watermark) {
        this.pusher = pusher;
        this.watermark = watermark;
    }

    @Override
    public final void run() {
        this.pusher.pushConfig.watermark = this.watermark;
        if (this.pusher.inputPipeline != null) {
            this.pusher.inputPipeline.release();
            WatermarkEncoderFilter.WatermarkFilterInput input = new WatermarkEncoderFilter.WatermarkFilterInput();
            input.encodeConfig = this.pusher.pushConfig;
            this.pusher.inputPipeline.initialize(input);
        }
    }
}
