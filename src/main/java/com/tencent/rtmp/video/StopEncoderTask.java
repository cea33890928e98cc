package com.tencent.rtmp.video;

/**
 * Runs on the encoder thread: the loop ends at its next check and the codec is released.
 */
final class StopEncoderTask implements Runnable {
    final HWVideoEncoder encoder;

    StopEncoderTask(HWVideoEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public final void run() {
        if (this.encoder.worker != null) {
            this.encoder.worker.stopRequested = true;
        }
    }
}
