/*
 * Feeds caller-supplied frame bytes into the encoder's GL filter chain. initialize builds a
 * YuvFilter and a WatermarkFilter sized to the push config, and each encode call copies the frame
 * into an EncodeTask posted to the target input. When the task runs, it loads the bytes into the
 * YuvFilter, either as raw data or as YUV with a format code, and then asks the target to draw.
 * Frames sent before initialize succeeds, or after release, are only logged and dropped.
 */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXLog;

public class RawBufferEncoderInput
  extends VideoFilter
{
  public static final String logTag = RawBufferEncoderInput.class.getSimpleName();
  private YuvFilter yuvFilter;
  /**
   * Set by a successful initialize and cleared by release; every encode call checks it first.
   */
  private boolean inited = false;
  private RawEncodeInput input = null;
  
  @Override
  public final void release()
  {
    super.release();
    this.inited = false;
  }
  
  /**
   * Format codes 1, 2 and 3 are passed unchanged to YuvFilter.setYuvData when the task runs.
   */
  public final void encodeRawFrame(byte[] frame, int width, int height)
  {
    encodeYuv(frame, width, height, 1);
  }
  
  public final void encodeRawFrameFormat3(byte[] frame, int width, int height)
  {
    encodeYuv(frame, width, height, 3);
  }
  
  public final void encodeRawFrameFormat2(byte[] frame, int width, int height)
  {
    encodeYuv(frame, width, height, 2);
  }
  
  public final void encodeRawBuffer(byte[] frame, int width, int height)
  {
    if (!this.inited)
    {
      TXLog.e(logTag, "HWEncoderRawBuffInput not inited");
    }
    else
    {
      EncodeTask task = new EncodeTask();
      // The copy lets the caller reuse its array as soon as this returns, since the task reads the
      // data later. A null frame throws here, because this path has no try block.
      task.rawData = new byte[frame.length];
      task.yuvData = null;
      task.width = width;
      task.height = height;
      System.arraycopy(frame, 0, task.rawData, 0, frame.length);
      // With no input or no target, the copied frame is discarded silently.
      if ((this.input != null) && (this.input.targetInput != null)) {
        this.input.targetInput.post(task);
      }
    }
  }
  
  private void encodeYuv(byte[] frame, int width, int height, int format)
  {
    try
    {
      if (!this.inited)
      {
        TXLog.e(logTag, "HWEncoderRawBuffInput not inited");
      }
      else
      {
        EncodeTask task = new EncodeTask();
        task.rawData = null;
        task.yuvData = new byte[frame.length];
        task.width = width;
        task.height = height;
        task.format = format;
        System.arraycopy(frame, 0, task.yuvData, 0, frame.length);
        if ((this.input != null) && (this.input.targetInput != null)) {
          this.input.targetInput.post(task);
        }
      }
    }
    catch (Exception e)
    {
      TXLog.e(logTag, "encodeYUV exception:" + e.toString());
    }
  }
  
  @Override
  public final boolean initialize(VideoFilter.FilterInputBase filterInput)
  {
    boolean result = true;
    if ((filterInput != null) && (filterInput instanceof RawEncodeInput))
    {
      this.input = ((RawEncodeInput) filterInput);
      this.yuvFilter = new YuvFilter();
      this.yuvFilter.init();
      this.yuvFilter.onOutputSizeChanged(this.input.encodeConfig.width, this.input.encodeConfig.height);
      addFilter(this.yuvFilter);
      this.inited = true;
      WatermarkFilter watermarkFilter = new WatermarkFilter();
      watermarkFilter.init();
      watermarkFilter.onInputSizeChanged(this.input.encodeConfig.width, this.input.encodeConfig.height);
      watermarkFilter.onOutputSizeChanged(this.input.encodeConfig.width, this.input.encodeConfig.height);
      if (this.input.encodeConfig.watermark != null)
      {
        // Pixel offsets become fractions of the frame size. The float cast avoids integer
        // division, so watermarkX 36 on a 720-wide frame gives 0.05 rather than 0.
        float relativeX = (float) this.input.encodeConfig.watermarkX / this.input.encodeConfig.width;
        float relativeY = (float) this.input.encodeConfig.watermarkY / this.input.encodeConfig.height;
        watermarkFilter.setWatermark(this.input.encodeConfig.watermark, relativeX, relativeY);
        watermarkFilter.setWatermarkEnabled(true);
      }
      else
      {
        watermarkFilter.setWatermarkEnabled(false);
      }
      watermarkFilter.onDisplaySizeChanged(this.input.encodeConfig.width, this.input.encodeConfig.height);
      addFilter(watermarkFilter);
    }
    else
    {
      result = false;
    }
    return result;
  }
  
  private final class EncodeTask
    implements Runnable
  {
    byte[] rawData;
    byte[] yuvData;
    int format;
    int width;
    int height;
    
    @Override
    public final void run()
    {
      // Tasks do nothing until initialize has created the YuvFilter. A task carries either raw
      // data or YUV data, and each is loaded only if present.
      if (RawBufferEncoderInput.this.yuvFilter != null)
      {
        if (this.rawData != null) {
          RawBufferEncoderInput.this.yuvFilter.setRawData(this.rawData, this.width, this.height);
        }
        if (this.yuvData != null) {
          RawBufferEncoderInput.this.yuvFilter.setYuvData(this.yuvData, this.width, this.height, this.format);
        }
        if (RawBufferEncoderInput.this.input.targetInput != null) {
          RawBufferEncoderInput.this.input.targetInput.requestDraw();
        }
      }
    }
  }
  
  public static final class RawEncodeInput
    extends VideoFilter.FilterInputBase
  {
    public CameraController2.PushConfig encodeConfig = null;
    public TargetInput targetInput = null;
  }
}
