/*
 * Runs an Android MediaCodec H.264 encoder that takes frames through an input Surface and sends
 * each encoded frame to TXRtmpApi. start launches an EncoderWorker thread and blocks until that
 * thread has built the codec, then returns the input surface. Control calls such as stop,
 * setBitrate and updateConfig are queued and run one per loop pass on the worker thread, which
 * drains output, puts codec config in front of key frames, tracks the sent frame rate and finally
 * tears the codec down. encodeLock guards setup and the start handshake; queueLock guards the task
 * list.
 */
package com.tencent.rtmp.video;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;

public class HWVideoEncoder
{
  static final String TAG = HWVideoEncoder.class.getSimpleName();
  /**
   * start waits on this lock and the worker notifies it once setup has finished or failed.
   */
  private Object encodeLock = new Object();
  final String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
  private Thread workerThread;
  /**
   * Guards pendingTasks, which caller threads fill and the worker drains.
   */
  private Object queueLock = new Object();
  MediaCodec codec = null;
  /**
   * Read by the worker for width, height, bitrate in kbps, fps and GOP.
   */
  CameraController2.PushConfig config;
  EncoderWorker worker = null;
  private MediaFormat format = null;
  private LinkedList<Runnable> pendingTasks = new LinkedList();
  private Surface inputSurface = null;

  /**
   * Tasks are only queued; they run on the worker thread in order, one per loop pass, and any left
   * when the loop exits are discarded.
   */
  private void post(Runnable task) {
    synchronized (this.queueLock)
    {
      if (this.pendingTasks != null) {
        this.pendingTasks.add(task);
      }
      return;
    }
  }

  // Runs at most one queued task on the encoder thread.
  private void runPendingTask()
  {
    Runnable task;
    synchronized (this.queueLock)
    {
      if ((this.pendingTasks == null) || (this.pendingTasks.isEmpty())) {
        return;
      }
      task = this.pendingTasks.removeFirst();
    }
    // The task is taken under the lock but run outside it, so other threads can keep posting while
    // it runs.
    if (task != null) {
      task.run();
    }
  }

  public final Surface start(CameraController2.PushConfig pushConfig)
  {
    synchronized (this.encodeLock)
    {
      try
      {
        // Setup needs API 18 or later for createInputSurface, a config, and no running codec;
        // otherwise no thread starts and the current inputSurface, possibly null, is returned at
        // once.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) && (pushConfig != null) && (this.codec == null))
        {
          this.config = pushConfig;
          this.worker = new EncoderWorker();
          this.workerThread = new Thread(this.worker, "HW264EncoderSurface");
          this.workerThread.start();
          // The caller still holds encodeLock while the thread starts, so the worker cannot enter
          // its setup block, and cannot notify, until this wait releases the lock; after it,
          // inputSurface is null if setup failed.
          this.encodeLock.wait();
        }
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
    return this.inputSurface;
  }

  public final void stop()
  {
    post(new StopEncoderTask(this));
  }

  public final void setBitrate(int bitrate)
  {
    post(new SetBitrateTask(this, bitrate));
  }

  public final void updateConfig(CameraController2.PushConfig pushConfig)
  {
    post(new UpdateConfigTask(this, pushConfig));
  }

  public final Surface getInputSurface() {
    return this.inputSurface;
  }

  /**
   * Body of the encoder thread: sets up the codec under encodeLock, then loops draining output
   * until end of stream, a stop request or an error, and finally releases everything.
   */
  final class EncoderWorker
    implements Runnable
  {
    /**
     * Checked after each queued task runs; setting it ends the loop without the failure event.
     */
    public boolean stopRequested = false;

    private EncoderWorker()
    {
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final void run() {
      ByteBuffer[] outputBuffers = null;
      Bundle startBundle = new Bundle();
      startBundle.putString("EVT_DESCRIPTION", "启动硬编");
      startBundle.putInt("EVT_PARAM1", 1);
      TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, 1008, startBundle);
      // Records how far setup got and is logged on failure: a throw from configure leaves it at 2,
      // and 6 means every call succeeded.
      int step;
      synchronized (HWVideoEncoder.this.encodeLock)
      {
        HWVideoEncoder.this.format = MediaFormat.createVideoFormat(HWVideoEncoder.this.mimeType, HWVideoEncoder.this.config.width, HWVideoEncoder.this.config.height);
        // config.bitrate is in kbps, so 800 becomes 800000 bit/s.
        HWVideoEncoder.this.format.setInteger("bitrate", HWVideoEncoder.this.config.bitrate * 1000);
        HWVideoEncoder.this.format.setInteger("frame-rate", HWVideoEncoder.this.config.fps);
        // Surface color format means input comes from the surface created below, not from byte
        // buffers.
        HWVideoEncoder.this.format.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // MediaCodec reads i-frame-interval in seconds between key frames.
        HWVideoEncoder.this.format.setInteger("i-frame-interval", HWVideoEncoder.this.config.gop);
        HWVideoEncoder.this.format.setInteger("bitrate-mode", MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        step = 1;
        try
        {
          HWVideoEncoder.this.codec = MediaCodec.createEncoderByType(HWVideoEncoder.this.mimeType);
          step = 2;
          HWVideoEncoder.this.codec.configure(HWVideoEncoder.this.format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
          step = 3;
          HWVideoEncoder.this.inputSurface = HWVideoEncoder.this.codec.createInputSurface();
          step = 4;
          HWVideoEncoder.this.codec.start();
          step = 5;
          outputBuffers = HWVideoEncoder.this.codec.getOutputBuffers();
          step = 6;
        }
        catch (Exception e)
        {
          e.printStackTrace();
          TXLog.e(HWVideoEncoder.TAG, "createEncoderByType error[" + step + "] : " + e.toString());
          // Partial setup is undone; stop may throw on a codec that never started, so that
          // IllegalStateException is swallowed before release.
          if (HWVideoEncoder.this.codec != null) {
            try {
              HWVideoEncoder.this.codec.stop();
            } catch (IllegalStateException stopError) {
              stopError.printStackTrace();
            }
            HWVideoEncoder.this.codec.release();
          }
          HWVideoEncoder.this.codec = null;
          if (HWVideoEncoder.this.inputSurface != null) {
            HWVideoEncoder.this.inputSurface.release();
          }
          HWVideoEncoder.this.inputSurface = null;
        }
        // Wakes start whether setup worked or not.
        HWVideoEncoder.this.encodeLock.notify();
      }
      // All three must exist to encode; otherwise the thread only logs the step and ends.
      if ((HWVideoEncoder.this.codec != null) && (outputBuffers != null) && (HWVideoEncoder.this.inputSurface != null))
      {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // gopIndex counts key frames and frameInGop the frames sent since the last one; both go
        // with every frame to sendVideoWithH264Data.
        int gopIndex = 0;
        int frameInGop = 0;
        TXRtmpApi.setVideoPixel(HWVideoEncoder.this.config.width, HWVideoEncoder.this.config.height);
        long lastFpsTime = 0L;
        int fpsFrameCount = 0;
        // While publishing, frames are dropped until the first key frame, so the sent stream
        // starts on one.
        boolean keyFrameSent = false;
        boolean endOfStream = false;
        byte[] codecConfig = null;
        boolean encodeFailed;
        while (true)
        {
          // The dequeue below waits up to 50 ms, which bounds how long each queued task waits
          // behind a pass.
          HWVideoEncoder.this.runPendingTask();
          if (endOfStream || this.stopRequested) {
            encodeFailed = false;
            break;
          }
          int outputIndex;
          try
          {
            outputIndex = HWVideoEncoder.this.codec.dequeueOutputBuffer(info, 50000L);
          }
          catch (IllegalStateException e)
          {
            e.printStackTrace();
            TXLog.e(HWVideoEncoder.TAG, "dequeueOutputBuffer error:" + e);
            encodeFailed = true;
            break;
          }
          if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            continue;
          }
          if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            outputBuffers = HWVideoEncoder.this.codec.getOutputBuffers();
            continue;
          }
          if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            HWVideoEncoder.this.format = HWVideoEncoder.this.codec.getOutputFormat();
            if (HWVideoEncoder.this.format != null) {
              TXLog.d(HWVideoEncoder.TAG, "New format " + HWVideoEncoder.this.format);
            }
            continue;
          }
          // Any negative index other than the three info codes ends the loop as a failure.
          if (outputIndex < 0) {
            encodeFailed = true;
            break;
          }
          ByteBuffer outputBuffer = outputBuffers[outputIndex];
          if (outputBuffer == null) {
            TXLog.e(HWVideoEncoder.TAG, "" + "============It's NULL. BREAK! dequeueOutputBuffer encoderStatus:" + outputIndex + " =============");
            encodeFailed = true;
            break;
          }
          // Copies only the valid range offset to offset plus size out of the codec buffer.
          byte[] frame = new byte[info.size];
          ((Buffer) outputBuffer).position(info.offset);
          ((Buffer) outputBuffer).limit(info.offset + info.size);
          outputBuffer.get(frame, 0, info.size);
          int length = frame.length;
          // Skip leading zero padding up to the first 00 00 00 01 start code.
          if ((info.size > 5) && (frame[0] == 0) && (frame[1] == 0) && (frame[2] == 0) && (frame[3] == 0) && (frame[4] == 0) && (frame[5] == 0)) {
            int start = 3;
            while (true)
            {
              if (start >= frame.length - 4) {
                start = 0;
                break;
              }
              if ((frame[start] == 0) && (frame[(start + 1)] == 0) && (frame[(start + 2)] == 0) && (frame[(start + 3)] == 1)) {
                length -= start;
                break;
              }
              start++;
            }
            byte[] trimmed = new byte[length];
            System.arraycopy(frame, start, trimmed, 0, length);
            frame = trimmed;
          }
          // An empty buffer is taken as end of stream; the loop exits at the top of the next pass,
          // even if release throws.
          if (info.size == 0) {
            try
            {
              HWVideoEncoder.this.codec.releaseOutputBuffer(outputIndex, false);
              endOfStream = true;
              continue;
            }
            catch (IllegalStateException e)
            {
              e.printStackTrace();
              endOfStream = true;
              continue;
            }
          }
          // Codec config data is kept and sent in front of the next key frame.
          if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
            // The stored copy is reused when the size matches and replaced when it changes.
            if ((codecConfig == null) || (codecConfig.length != frame.length)) {
              codecConfig = new byte[frame.length];
            }
            System.arraycopy(frame, 0, codecConfig, 0, frame.length);
            HWVideoEncoder.this.codec.releaseOutputBuffer(outputIndex, false);
            continue;
          }

          int frameType;
          byte[] payload;
          // Key frames are type 0 and begin a new GOP, e.g. 30 config bytes and a 5000-byte frame
          // give a 5030-byte payload; other frames are type 1 and sent unchanged.
          if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
            frameType = 0;
            gopIndex++;
            frameInGop = 0;
            payload = new byte[codecConfig.length + frame.length];
            System.arraycopy(codecConfig, 0, payload, 0, codecConfig.length);
            System.arraycopy(frame, 0, payload, codecConfig.length, frame.length);
          } else {
            frameType = 1;
            payload = frame;
          }

          // Frames encoded while not publishing are released without being sent or counted.
          if (TXRtmpApi.isPublishing())
          {
            long now = System.nanoTime() / 1000L / 1000L;
            fpsFrameCount++;
            // The rate is computed once 2 s have passed: 60 frames over 2500 ms gives 24 fps;
            // otherwise now is pulled back to lastFpsTime so the window start stays put.
            if (now > lastFpsTime + 2000L) {
              int fps = (int)(fpsFrameCount * 1000 / (now - lastFpsTime));
              fpsFrameCount = 0;
              TXRtmpApi.setVideoEncFPS(fps);
            } else {
              now = lastFpsTime;
            }
            if (!keyFrameSent && (frameType == 0)) {
              keyFrameSent = true;
            }
            if (keyFrameSent) {
              TXRtmpApi.sendVideoWithH264Data(payload, frameType, gopIndex, frameInGop, 0L);
              frameInGop++;
              lastFpsTime = now;
            } else {
              lastFpsTime = now;
            }
          }

          // The end-of-stream flag is read after the frame went through the path above, and ends
          // the loop on the next pass.
          endOfStream = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
          try
          {
            HWVideoEncoder.this.codec.releaseOutputBuffer(outputIndex, false);
          }
          catch (IllegalStateException e)
          {
            e.printStackTrace();
            TXLog.e(HWVideoEncoder.TAG, "releaseOutputBuffer error:" + e);
            encodeFailed = true;
            break;
          }
        }
        TXLog.w(HWVideoEncoder.TAG, "exit hw264 encode thread!!! + bEncFailed:" + encodeFailed);
        // Queued tasks are dropped since nothing will run them after this.
        synchronized (HWVideoEncoder.this.queueLock)
        {
          if (HWVideoEncoder.this.pendingTasks != null) {
            HWVideoEncoder.this.pendingTasks.clear();
          }
        }
        try {
          if (HWVideoEncoder.this.codec != null) {
            HWVideoEncoder.this.codec.stop();
            HWVideoEncoder.this.codec.release();
          }
          HWVideoEncoder.this.codec = null;
        }
        catch (IllegalStateException e)
        {
          // If stop fails, release is still attempted so the codec is freed.
          e.printStackTrace();
          TXLog.w(HWVideoEncoder.TAG, "mediacodec stop error:" + e);
          HWVideoEncoder.this.codec.release();
          HWVideoEncoder.this.codec = null;
        }

        if (HWVideoEncoder.this.inputSurface != null) {
          HWVideoEncoder.this.inputSurface.release();
        }
        HWVideoEncoder.this.inputSurface = null;
        HWVideoEncoder.this.format = null;
        HWVideoEncoder.this.workerThread = null;
        // The failure event and report go out only for errors, not when a stop was requested.
        if ((!(this.stopRequested) && encodeFailed)) {
          Bundle failBundle = new Bundle();
          failBundle.putString("EVT_DESCRIPTION", "硬编失败");
          failBundle.putLong("EVT_TIME", System.currentTimeMillis());
          TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, -1303, failBundle);

          TXRtmpApi.reportEvt40003(2006, "Android HW encode failed", " Device:" + Build.MANUFACTURER + "|" + Build.MODEL + " Width:" + HWVideoEncoder.this.config.width + " Height:" + HWVideoEncoder.this.config.height + " videoBitRate:" + HWVideoEncoder.this.config.bitrate + "kbps FPS:" + HWVideoEncoder.this.config.fps + " GOP:" + HWVideoEncoder.this.config.gop); }
        return;
      }

      TXLog.e(HWVideoEncoder.TAG, "EncoderWorker return when create encoder error[" + step + "]");
    }
  }
}
