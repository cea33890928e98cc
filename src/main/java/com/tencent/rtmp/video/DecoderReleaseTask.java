/*
 * Stops and releases the decoder's codec on its handler thread and settles the frame count with
 * TXRtmpApi, leaving codec null and both frame counters empty.
 */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

final class DecoderReleaseTask
  implements Runnable
{
  final HWVideoDecoder decoder;

  DecoderReleaseTask(HWVideoDecoder decoder)
  {
    this.decoder = decoder;
  }

  @Override
  public final void run() {
    if (this.decoder.codec != null) {
      try {
        this.decoder.codec.stop();
        TXLog.w("TXHWVideoDecoder", "stop decoder sucess");
      }
      catch (Exception stopError) {
        TXLog.e("TXHWVideoDecoder", "stop decoder Exception: " + stopError.toString());
        stopError.printStackTrace();
      } finally {
          // Release runs even when stop throws, and codec is cleared even when release throws, so
          // no stale codec is left behind.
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
      // Frames inside the codec plus frames still waiting are reported as consumed in one call,
      // e.g. 3 queued and 5 waiting gives 8; when there was no codec nothing is reported or
      // cleared.
      TXRtmpApi.notifyVideoFrameConsumed(this.decoder.streamUrl, this.decoder.queuedFrames + this.decoder.inputQueue.size());
      this.decoder.queuedFrames = 0;
      this.decoder.inputQueue.clear();
    }
  }
}
