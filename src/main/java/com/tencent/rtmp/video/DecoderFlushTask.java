package com.tencent.rtmp.video;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

/**
 * Drops every frame queued or inside the codec (reported as consumed), and has the decoder wait
 * for a key frame.
 */
final class DecoderFlushTask implements Runnable {
    final HWVideoDecoder decoder;

    DecoderFlushTask(HWVideoDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public final void run() {
        if (this.decoder.codec != null) {
            try {
                this.decoder.codec.flush();
            } catch (Exception e) {
                TXLog.e("TXHWVideoDecoder", "flush decoder exception: " + e.toString());
            }
        }
        TXRtmpApi.notifyVideoFrameConsumed(this.decoder.streamUrl, this.decoder.queuedFrames + this.decoder.inputQueue.size());
        this.decoder.queuedFrames = 0;
        this.decoder.inputQueue.clear();
        this.decoder.flushing = true;
    }
}
