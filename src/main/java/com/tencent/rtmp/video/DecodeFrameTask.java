package com.tencent.rtmp.video;

import com.tencent.rtmp.TXRtmpApi;

/**
 * Queues a frame and decodes. After a flush, frames up to the next key frame (type 0) cannot be
 * decoded and are dropped as consumed.
 */
final class DecodeFrameTask implements Runnable {
    final int frameType;
    final byte[] data;
    final HWVideoDecoder decoder;

    DecodeFrameTask(HWVideoDecoder decoder, int frameType, byte[] data) {
        this.decoder = decoder;
        this.frameType = frameType;
        this.data = data;
    }

    @Override
    public final void run() {
        if (this.decoder.flushing) {
            if (this.frameType != 0) {
                TXRtmpApi.notifyVideoFrameConsumed(this.decoder.streamUrl, 1);
                return;
            }
            this.decoder.flushing = false;
        }
        this.decoder.inputQueue.add(this.data);
        this.decoder.decodeFrame();
    }
}
