/*
 * Sets the stream URL that the decoder's tasks pass to TXRtmpApi when they report frames consumed.
 */
package com.tencent.rtmp.video;

final class SetStreamUrlTask implements Runnable {
    final HWVideoDecoder decoder;
    final String url;

    SetStreamUrlTask(HWVideoDecoder decoder, String url) {
        this.decoder = decoder;
        this.url = url;
    }

    @Override
    public final void run() {
        this.decoder.streamUrl = this.url;
    }
}
