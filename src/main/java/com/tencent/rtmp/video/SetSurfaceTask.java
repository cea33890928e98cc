/*
 * Moves the decoder onto a new output surface built from a SurfaceTexture, on the decoder's
 * handler thread. It first tears down any running codec the same way the release task does,
 * settling the frame count, then releases the old Surface and rebuilds the codec on the new one
 * with the current width and height, falling back with the same fallback event when that fails.
 */
package com.tencent.rtmp.video;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

final class SetSurfaceTask
  implements Runnable
{
  final HWVideoDecoder decoder;
  final SurfaceTexture texture;

  SetSurfaceTask(HWVideoDecoder decoder, SurfaceTexture texture)
  {
    this.decoder = decoder;
    this.texture = texture;
  }

  @Override
  public final void run() {
    // Without a codec there is nothing to tear down and the frame counters are left as they are.
    if (this.decoder.codec != null) {
      try {
        this.decoder.codec.stop();
        TXLog.w("TXHWVideoDecoder", "stop decoder sucess");
      } catch (Exception stopError) {
          TXLog.e("TXHWVideoDecoder", "stop decoder Exception: " + stopError.toString());
          stopError.printStackTrace();
      } finally {
          try {
              this.decoder.codec.release();
              TXLog.w("TXHWVideoDecoder", "release decoder sucess");
          } catch (Exception releaseError) {
              TXLog.e("TXHWVideoDecoder", "release decoder exception: " + releaseError.toString());
              releaseError.printStackTrace();
          } finally {
              this.decoder.codec = null;
          }
      }

      // Frames in and ahead of the codec are reported consumed, since the new codec starts empty.
      TXRtmpApi.notifyVideoFrameConsumed(this.decoder.streamUrl, this.decoder.queuedFrames + this.decoder.inputQueue.size());
      this.decoder.queuedFrames = 0;
      this.decoder.inputQueue.clear();
    }

    if (this.decoder.surface != null) {
      // The old Surface is released only after the codec drawing into it has been released above.
      this.decoder.surface.release();
    }
    this.decoder.surface = new Surface(this.texture);
    try {
      if ((this.decoder.codec == null) && (this.decoder.surface != null) && (this.decoder.surface.isValid())) {
        // Uses the stored size, which may already reflect an output format change seen by
        // decodeFrame.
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
    catch (Exception initError) {
      TXLog.e("TXHWVideoDecoder", "init decoder exception: " + initError.toString());
      // Release is guarded here so a second failure does not escape the task.
      try {
        if (this.decoder.codec != null) {
          this.decoder.codec.release();
        }
      } catch (Exception releaseError) {
        releaseError.printStackTrace();
      }
      this.decoder.codec = null;
      initError.printStackTrace();

      // No event when decoderStarted is already true or there is no stream URL; otherwise the flag
      // is set so later failures stay silent.
      if ((this.decoder.decoderStarted) || (this.decoder.streamUrl == null)) return;

      this.decoder.decoderStarted = true;
      Bundle bundle = new Bundle();
      bundle.putString("EVT_DESCRIPTION", "step3：硬解启动失败，采用软解");
      TXRtmpApi.onPushEvent(this.decoder.streamUrl, false, 2106, bundle);
    }
  }
}
