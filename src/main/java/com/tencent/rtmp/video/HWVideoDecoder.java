/*
 * Wraps an Android MediaCodec that decodes video of mimeType, video/avc by default, straight onto
 * a Surface for a player. Each public method other than the constructor posts work to one private
 * HandlerThread, and the tasks shown here change the codec, frame queue, counters and timers only
 * on that thread, in posting order. decodeFrame performs one input and output step, tracks stalls
 * and resolution changes, and reports them to TXRtmpApi and to the player through posted intents.
 */
package com.tencent.rtmp.video;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;
import com.tencent.rtmp.player.HwRtmpPlayer;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class HWVideoDecoder
{
  String streamUrl;
  /**
   * Reused for every dequeueOutputBuffer call in decodeFrame and read only right after the call
   * that filled it.
   */
  MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
  MediaCodec codec = null;
  String mimeType = "video/avc";
  int width = 0;
  int height = 0;
  /**
   * Wall-clock milliseconds of the last rendered output; 0 means none since creation or the last
   * resetDecodeState, which makes decodeFrame treat the next output as the first frame.
   */
  long lastFrameTime = 0L;
  /**
   * While 0 no stall is reported; the first rendered frame stamps it, so the first stall report
   * counts from there.
   */
  long lastStallTime = 0L;
  /**
   * Held weakly so the decoder does not keep the player reachable; each use checks for a cleared
   * reference.
   */
  WeakReference<HwRtmpPlayer> playerRef;
  /**
   * True until the resolution has been sent to notifyVideoResolution; set again by
   * resetDecodeState.
   */
  boolean resolutionPending = true;
  boolean flushing = false;
  Surface surface = null;
  private HandlerThread handlerThread;
  private Handler handler = null;
  /**
   * Frames waiting to be fed, oldest first; decodeFrame takes index 0 and removes it only once the
   * codec has accepted it.
   */
  ArrayList<byte[]> inputQueue = new ArrayList();
  /**
   * Becomes true when the codec starts or when the fallback event is posted; while true, init
   * failures post no further event.
   */
  boolean decoderStarted = false;
  /**
   * Frames handed to the codec and not yet rendered, added to inputQueue's size on teardown so
   * every undisplayed frame is reported consumed.
   */
  int queuedFrames = 0;

  public HWVideoDecoder(HwRtmpPlayer player, Surface outputSurface, int videoWidth, int videoHeight) {
    try {
      this.playerRef = new WeakReference(player);
      this.surface = outputSurface;
      this.width = videoWidth;
      this.height = videoHeight;
      this.handlerThread = new HandlerThread("TXHWVideoDecoder");
      // The thread must be started before its looper is available to the Handler created below;
      // exceptions here are printed and not rethrown.
      this.handlerThread.start();
      TXLog.w("TXHWVideoDecoder", "create decoder thread");
      this.handler = new Handler(this.handlerThread.getLooper());
      initCodec();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Feeds the first queued frame to the codec and renders one output buffer, if any.
  final void decodeFrame() {
    if (this.codec == null) {
      TXLog.e("TXHWVideoDecoder", "null decoder");
    } else if (this.inputQueue.isEmpty()) {
      TXLog.e("TXHWVideoDecoder", "empty buffer list");
    } else {
      byte[] frame = this.inputQueue.get(0);
      // A null or empty frame is dropped without touching the codec so it cannot sit at the head
      // of the queue.
      if ((frame != null) && (frame.length != 0)) {
        ByteBuffer[] inputBuffers = this.codec.getInputBuffers();
        if ((inputBuffers != null) && (inputBuffers.length != 0)) {
          // Waits up to 10 ms (10000 µs) for an input slot; if none frees up the frame stays at
          // the head for the next call, but output is still drained below.
          int inputIndex = this.codec.dequeueInputBuffer(10000L);
          if (inputIndex >= 0) {
            inputBuffers[inputIndex].put(frame);
            // Presentation time is the current monotonic time in microseconds, not a timestamp
            // from the stream.
            this.codec.queueInputBuffer(inputIndex, 0, frame.length, System.nanoTime() / 1000L, 0);
            this.inputQueue.remove(0);
            this.queuedFrames++;
            if (this.lastFrameTime == 0L) {
              TXLog.w("TXHWVideoDecoder", "input buffer available, dequeueInputBuffer index: " + inputIndex);
            }
          } else {
            TXLog.w("TXHWVideoDecoder", "input buffer not available, dequeueInputBuffer failed");
          }
          int outputIndex = this.codec.dequeueOutputBuffer(this.bufferInfo, 10000L);
          if (outputIndex >= 0) {
            // Renders to the surface only when the buffer holds data; an empty buffer is just
            // handed back.
            this.codec.releaseOutputBuffer(outputIndex, this.bufferInfo.size != 0);
            if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
              TXLog.d("TXHWVideoDecoder", "output EOS");
            }
            // First output since reset: post the first-frame intent, report the first key frame
            // and stream start, and send the resolution if it is still pending.
            if (this.lastFrameTime == 0L) {
              TXLog.w("TXHWVideoDecoder", "decode first frame sucess");
              if (this.playerRef != null) {
                HwRtmpPlayer player = this.playerRef.get();
                if (player != null) {
                  player.postIntent(new Intent("com.tencent.rtmp.video.TXHWVideoDecoder.OnFirstVideoFrame"));
                }
              }
              TXRtmpApi.reportDecodeFirstIFrameEvt(this.streamUrl);
              TXRtmpApi.reportVideoStreamBeginEvt(this.streamUrl);
              if (this.resolutionPending) {
                this.resolutionPending = false;
                TXRtmpApi.notifyVideoResolution(this.streamUrl, this.width, this.height);
              }
            }
            long now = System.currentTimeMillis();
            if (this.lastFrameTime > 0L) {
              // A stall needs a gap over 1 s, at least 2 s since the last stall report, and a
              // stamped stall time: with lastFrameTime 10000, lastStallTime 9000 and now 11200,
              // the 1200 ms gap is reported and lastStallTime becomes 11200.
              if ((now > this.lastFrameTime + 1000L) && (now > this.lastStallTime + 2000L) && (this.lastStallTime != 0L)) {
                TXLog.e("TXHWVideoDecoder", "frame interval[" + (now - this.lastFrameTime) + "] > 1000");
                Bundle bundle = new Bundle();
                int interval = (int)(now - this.lastFrameTime);
                bundle.putString("EVT_DESCRIPTION", "step3：当前视频播放出现卡顿" + (now - this.lastFrameTime) + "ms");
                TXRtmpApi.onPushEvent(this.streamUrl, false, 2105, bundle);
                this.lastStallTime = now;
                TXRtmpApi.reportVideoStreamBlockEvt(this.streamUrl, interval);
              }
              // Any gap over 500 ms is reported as block time even when it is not a stall, e.g. a
              // 600 ms gap.
              if (now > this.lastFrameTime + 500L) {
                int interval = (int)(now - this.lastFrameTime);
                TXRtmpApi.reportVideoStreamBlockTimeEvt(this.streamUrl, interval);
              }
            }
            if (this.lastStallTime == 0L) {
              this.lastStallTime = now;
            }
            this.lastFrameTime = now;
            // One frame has left the codec; the guard keeps the count at or above zero after the
            // counter was reset.
            if (this.queuedFrames > 0) {
              this.queuedFrames--;
            }
            TXRtmpApi.notifyVideoFrameConsumed(this.streamUrl, 1);
          } else if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            TXLog.d("TXHWVideoDecoder", "no output from decoder available");
          } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            TXLog.d("TXHWVideoDecoder", "decoder output buffers changed");
          } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat outputFormat = this.codec.getOutputFormat();
            TXLog.d("TXHWVideoDecoder", "decoder output format changed: " + outputFormat);
            // Crop edges are inclusive, hence the +1: crop-left 0 and crop-right 1279 give 1280. A
            // decoder that gives no crop shows the whole frame.
            boolean hasCrop = outputFormat.containsKey("crop-right");
            int cropWidth = hasCrop ? Math.abs(outputFormat.getInteger("crop-right") - outputFormat.getInteger("crop-left")) + 1 : Integer.MAX_VALUE;
            int cropHeight = hasCrop ? Math.abs(outputFormat.getInteger("crop-bottom") - outputFormat.getInteger("crop-top")) + 1 : Integer.MAX_VALUE;
            int formatWidth = outputFormat.getInteger("width");
            int formatHeight = outputFormat.getInteger("height");
            // The visible size is the smaller of crop and buffer size: 1920x1088 buffers with crop
            // 0..1919 and 0..1079 give 1920x1080, and without crop the buffer size is used.
            int newWidth = Math.min(cropWidth, formatWidth);
            int newHeight = Math.min(cropHeight, formatHeight);
            // An unchanged size only sends the pending first notification; a new size is pushed to
            // the player as an intent, stored, and always reported.
            if ((newWidth == this.width) && (newHeight == this.height)) {
              if (this.resolutionPending) {
                this.resolutionPending = false;
                TXRtmpApi.notifyVideoResolution(this.streamUrl, newWidth, newHeight);
              }
            } else {
              if (this.playerRef != null) {
                HwRtmpPlayer player = this.playerRef.get();
                if (player != null) {
                  Intent intent = new Intent("com.tencent.rtmp.video.TXHWVideoDecoder.OnVideoSizeChange");
                  intent.putExtra("streamUrl", this.streamUrl);
                  intent.putExtra("width", newWidth);
                  intent.putExtra("height", newHeight);
                  player.postIntent(intent);
                }
              }
              this.width = newWidth;
              this.height = newHeight;
              TXRtmpApi.notifyVideoResolution(this.streamUrl, newWidth, newHeight);
            }
          } else {
            TXLog.e("TXHWVideoDecoder", "unexpected result from decoder.dequeueOutputBuffer: " + outputIndex);
          }
        } else {
          TXLog.e("TXHWVideoDecoder", "getInputBuffers failed");
        }
      } else {
        TXLog.e("TXHWVideoDecoder", "empty buffer");
        this.inputQueue.remove(0);
      }
    }
  }

  public final void setStreamUrl(String url) {
    // Like the other setters, the change applies on the handler thread after any tasks posted
    // earlier.
    this.handler.post(new SetStreamUrlTask(this, url));
  }

  private void initCodec() {
    this.handler.post(new DecoderInitTask(this));
  }

  public final void release() {
    // The release task is posted before the quit task, so the codec teardown runs first on the
    // same thread.
    this.handler.post(new DecoderReleaseTask(this));
    this.handler.post(new DecoderQuitTask(this));
  }

  public final void setSurfaceTexture(SurfaceTexture texture) {
    // The surface swap and codec rebuild happen on the handler thread.
    this.handler.post(new SetSurfaceTask(this, texture));
  }

  public final void resetStallTimer() {
    this.handler.post(new ResetStallTimerTask(this));
  }

  public final void resetDecodeState() {
    this.handler.post(new ResetDecodeStateTask(this));
  }

  // Drops what the codec holds, e.g. after a seek; frames then wait for the next key frame.
  public final void flush() {
    this.handler.post(new DecoderFlushTask(this));
  }

  public final void feedFrame(byte[] data, int frameType) {
    // codec is read on the caller's thread here; a null codec posts another init ahead of the
    // frame, so the frame task runs after it.
    if (this.codec == null) {
      initCodec();
    }
    this.handler.post(new DecodeFrameTask(this, frameType, data));
  }
}
