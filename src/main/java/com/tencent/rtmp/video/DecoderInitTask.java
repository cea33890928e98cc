/*
 * Builds and starts the hardware video decoder on the decoder's handler thread, rendering into the
 * decoder's current output surface at its stored width, height and mime type. It writes the shared
 * codec and decoderStarted fields of the HWVideoDecoder it was given, so it has to run on that
 * decoder's thread like the other tasks posted there.
 */
package com.tencent.rtmp.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

final class DecoderInitTask
  implements Runnable
{
  final HWVideoDecoder decoder;

  DecoderInitTask(HWVideoDecoder decoder)
  {
    this.decoder = decoder;
  }

  @Override
  public final void run() {
    try {
      // Setup runs only when no codec exists and the surface is usable; a second queued init finds
      // the codec already set and only logs the error below.
      if ((this.decoder.codec == null) && (this.decoder.surface != null) && (this.decoder.surface.isValid())) {
        MediaFormat format = MediaFormat.createVideoFormat(this.decoder.mimeType, this.decoder.width, this.decoder.height);
        this.decoder.codec = MediaCodec.createDecoderByType(this.decoder.mimeType);
        this.decoder.codec.configure(format, this.decoder.surface, null, 0);
        TXLog.w("TXHWVideoDecoder", "config decoder sucess");
        this.decoder.codec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        TXLog.w("TXHWVideoDecoder", "set decoder scalingmod sucess");
        this.decoder.codec.start();
        TXLog.w("TXHWVideoDecoder", "start decoder sucess");
        this.decoder.decoderStarted = true;
      }
      else
      {
        TXLog.e("TXHWVideoDecoder", "init decoder error, can not init ");
      }
    }
    catch (Exception e) {
      TXLog.e("TXHWVideoDecoder", "init decoder exception: " + e.toString());
      // On failure the partly built codec is released and cleared, so a later feedFrame posts a
      // fresh init; the fallback event below is skipped when decoderStarted is already true or
      // there is no stream URL.
      if (this.decoder.codec != null) {
        this.decoder.codec.release();
      }
      this.decoder.codec = null;
      e.printStackTrace();

      if ((this.decoder.decoderStarted) || (this.decoder.streamUrl == null)) return;

      this.decoder.decoderStarted = true;
      Bundle bundle = new Bundle();
      bundle.putString("EVT_DESCRIPTION", "step3：硬解启动失败，采用软解");
      TXRtmpApi.onPushEvent(this.decoder.streamUrl, false, 2106, bundle);
    }
  }
}
