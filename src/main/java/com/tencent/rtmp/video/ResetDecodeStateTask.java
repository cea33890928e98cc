/*
 * Clears the decoder's first-frame and resolution state on its handler thread, so the next
 * rendered output is handled as the first again.
 */
package com.tencent.rtmp.video;

final class ResetDecodeStateTask
  implements Runnable
{
  final HWVideoDecoder decoder;

  ResetDecodeStateTask(HWVideoDecoder decoder)
  {
    this.decoder = decoder;
  }

  @Override
  public final void run() {
    this.decoder.lastFrameTime = 0L;
    this.decoder.resolutionPending = true;
    this.decoder.flushing = false;
  }
}
