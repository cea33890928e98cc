/*
 * Zeroes the decoder's stall timestamp on its handler thread, holding back stall reports until the
 * next frame is rendered.
 */
package com.tencent.rtmp.video;

final class ResetStallTimerTask
  implements Runnable
{
  final HWVideoDecoder decoder;

  ResetStallTimerTask(HWVideoDecoder decoder)
  {
    this.decoder = decoder;
  }

  @Override
  public final void run() {
    this.decoder.lastStallTime = 0L;
  }
}
