/*
 * Records the new bitrate in the encoder's push config and, while a codec exists, hands it to that
 * codec as a runtime parameter change.
 */
package com.tencent.rtmp.video;

import android.media.MediaCodec;
import android.os.Build;
import android.os.Bundle;

import com.tencent.rtmp.TXLog;

/**
 * Runs on the encoder thread: changes the running codec's bitrate (kbps), from API 19.
 */
final class SetBitrateTask implements Runnable {
    final int bitrate;
    final HWVideoEncoder encoder;

    SetBitrateTask(HWVideoEncoder encoder, int bitrate) {
        this.encoder = encoder;
        this.bitrate = bitrate;
    }

    @Override
    public final void run() {
        if (this.encoder.config != null) {
            // The config keeps the new value even when no codec is running yet.
            this.encoder.config.bitrate = this.bitrate;
        }
        if (this.encoder.codec != null && Build.VERSION.SDK_INT >= 19) {
            Bundle params = new Bundle();
            // MediaCodec takes bits per second, so 800 kbps becomes 800000.
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, this.bitrate * 1000);
            try {
                this.encoder.codec.setParameters(params);
            } catch (Exception e) {
                TXLog.e(HWVideoEncoder.TAG, "set bitrate error: " + e);
            }
        }
    }
}
