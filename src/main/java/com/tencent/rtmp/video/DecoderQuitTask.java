package com.tencent.rtmp.video;

import android.os.Looper;

/**
 * Posted last by release: ends the decoder's thread, whose looper runs this task.
 */
final class DecoderQuitTask implements Runnable {
    final HWVideoDecoder decoder;

    DecoderQuitTask(HWVideoDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public final void run() {
        Looper.myLooper().quit();
    }
}
