/*
 * Applies the push config's watermark to camera textures. Unless drawDirectly is set, it also
 * routes the watermarked frame through an offscreen framebuffer and a BlendFilter. initialize
 * builds the watermark filter, the copyFilter and blend filter when needed, and one RGBA
 * framebuffer texture at the encode size; a failure after the input is accepted releases what was
 * built and returns false. processTexture draws watermark, copy and blend in that order, or only
 * the watermark when no copyFilter exists, and returns the input texture id unchanged. Events of
 * type 0 rebuild the watermark coordinates from the mirror setting.
 */
package com.tencent.rtmp.video;

import android.opengl.GLES20;

import com.tencent.rtmp.TXRtmpApi;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import video.gl.image.filter.base.TextureRotation;
import video.gl.image.filter.base.util.TextureCoordinates;

public final class WatermarkEncoderFilter
  extends VideoFilter
  implements a.a.a.a.a.d.a_2
{
  BlendFilter blendFilter;
  a.a.a.a.a.d copyFilter;
  private WatermarkFilter watermarkFilter;
  private WatermarkFilterInput input = null;
  protected int[] frameBufferTextures = null;
  protected int[] frameBuffers = null;
  
  @Override
  public final boolean initialize(VideoFilter.FilterInputBase filterInput)
  {
    boolean result = false;
    // Any other input type returns false without releasing anything.
    if (filterInput instanceof WatermarkFilterInput)
    {
      this.input = ((WatermarkFilterInput) filterInput);
      this.watermarkFilter = new WatermarkFilter();
      if (this.watermarkFilter.init())
      {
        this.watermarkFilter.onInputSizeChanged(this.input.encodeConfig.width, this.input.encodeConfig.height);
        this.watermarkFilter.onOutputSizeChanged(this.input.encodeConfig.width, this.input.encodeConfig.height);
        if (this.input.encodeConfig.watermark != null)
        {
          float relativeX = (float) this.input.encodeConfig.watermarkX / this.input.encodeConfig.width;
          float relativeY = (float) this.input.encodeConfig.watermarkY / this.input.encodeConfig.height;
          this.watermarkFilter.setWatermark(this.input.encodeConfig.watermark, relativeX, relativeY);
          this.watermarkFilter.setWatermarkEnabled(true);
        }
        else
        {
          this.watermarkFilter.setWatermarkEnabled(false);
        }
        this.watermarkFilter.onOutputSizeChanged(this.input.encodeConfig.width, this.input.encodeConfig.height);
        // Replaces the watermark filter's vertex and texture coordinates with ones built from the
        // current mirror and camera settings.
        updateAttribPointer();
        addFilter(this.watermarkFilter);
        boolean initOk;
        if (!this.input.encodeConfig.drawDirectly)
        {
          this.copyFilter = new a.a.a.a.a.d();
          initOk = this.copyFilter.init();
          this.copyFilter.setHasFrameBuffer(true);
          this.copyFilter.onOutputSizeChanged(this.input.encodeConfig.width, this.input.encodeConfig.height);
          this.copyFilter.setAttribPointer(TextureCoordinates.VERTICES, TextureCoordinates.rotate(TextureRotation.NORMAL, false, false));
          addFilter(this.copyFilter);
          // An existing blend filter is kept as it is and does not affect initOk; only a newly
          // created one must initialise successfully.
          if (this.blendFilter == null)
          {
            this.blendFilter = new BlendFilter();
            // initOk short-circuits, so the blend filter is not initialised when the copy filter
            // failed.
            if (initOk && this.blendFilter.init()) {
              this.blendFilter.onOutputSizeChanged(this.input.encodeConfig.width, this.input.encodeConfig.height);
            } else {
              initOk = false;
            }
          }
        }
        else
        {
          initOk = true;
        }
        // offscreen framebuffer that receives the copied frame
        if (initOk)
        {
          // The texture gets storage but no data, nearest filtering and edge clamping. It is
          // attached as colour attachment 0, so draws into frameBuffers[0] land in
          // frameBufferTextures[0].
          this.frameBuffers = new int[1];
          this.frameBufferTextures = new int[1];
          GLES20.glGenFramebuffers(1, this.frameBuffers, 0);
          GLES20.glGenTextures(1, this.frameBufferTextures, 0);
          GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.frameBufferTextures[0]);
          GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.input.encodeConfig.width, this.input.encodeConfig.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
          GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
          GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
          GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
          GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
          GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBuffers[0]);
          GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.frameBufferTextures[0], 0);
          // Unbinding both restores the default framebuffer, so later draws do not go into this
          // target.
          GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
          GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
          initOk = GLES20.glGetError() == GLES20.GL_NO_ERROR;
        }
        if (initOk && GLES20.glGetError() == GLES20.GL_NO_ERROR) {
          result = true;
        } else {
          // Releases the blend filter and framebuffer objects created so far; release null-checks
          // each one, so a partly built setup can be released.
          release();
        }
      }
      else
      {
        release();
      }
    }
    return result;
  }
  
  @Override
  final boolean onEvent(VideoFilter.FilterEventBase event)
  {
    // Only type 0 has an effect. The default eventType of -1 and all other values are ignored, and
    // every event returns true.
    switch (((WatermarkFilterEvent) event).eventType)
    {
    case 0:
      updateAttribPointer();
      break;
    default:
      break;
    }
    return true;
  }
  
  @Override
  public final int processTexture(int textureId)
  {
    // With no filters added, as after a failed initialize, the frame passes through untouched.
    if (!filterList.isEmpty())
    {
      if (this.copyFilter != null)
      {
        int watermarkedTexture = this.watermarkFilter.onDrawToTexture(textureId);
        // The copy writes into the offscreen texture made in initialize, and the texture it
        // returns feeds the blend filter.
        int copiedTexture = this.copyFilter.onDrawToTexture(watermarkedTexture, this.frameBuffers[0], this.frameBufferTextures[0]);
        this.blendFilter.onDrawToTexture(copiedTexture);
      }
      else
      {
        this.watermarkFilter.onDrawFrame(textureId);
      }
    }
    return textureId;
  }
  
  @Override
  public final void b(int textureId)
  {
    // Draws the given texture through the blend filter only while TXRtmpApi reports publishing.
    if (TXRtmpApi.isPublishing()) {
      this.blendFilter.onDrawToTexture(textureId);
    }
  }
  
  @Override
  public final void release()
  {
    // The GL deletes below need the same GL context that created these objects to be current on
    // the calling thread.
    super.release();
    if (this.blendFilter != null)
    {
      this.blendFilter.destroy();
      this.blendFilter = null;
    }
    if (this.frameBuffers != null)
    {
      GLES20.glDeleteFramebuffers(1, this.frameBuffers, 0);
      this.frameBuffers = null;
    }
    if (this.frameBufferTextures != null)
    {
      GLES20.glDeleteTextures(1, this.frameBufferTextures, 0);
      this.frameBufferTextures = null;
    }
  }
  
  private boolean updateAttribPointer()
  {
    boolean result = true;
    if (this.watermarkFilter != null)
    {
      // GL attribute pointers read direct, native-ordered buffers; length << 2 allocates 4 bytes
      // per float.
      FloatBuffer vertices = ByteBuffer.allocateDirect(TextureCoordinates.VERTICES.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
      ((Buffer) vertices.put(TextureCoordinates.VERTICES)).position(0);
      FloatBuffer textureCoords = ByteBuffer.allocateDirect(TextureCoordinates.TEXTURE_COORDS.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
      // the configured mirroring is inverted when the preview asks for it
      boolean mirror = this.input.encodeConfig.cameraConfig.frontCamera ? !this.input.encodeConfig.mirror : this.input.encodeConfig.mirror;
      ((Buffer) textureCoords.put(TextureCoordinates.rotate(TextureRotation.NORMAL, mirror, true))).position(0);
      this.watermarkFilter.setAttribPointer(vertices, textureCoords);
    }
    else
    {
      result = false;
    }
    return result;
  }
  
  public static final class WatermarkFilterEvent
    extends VideoFilter.FilterEventBase
  {
    int eventType = -1;
  }
  
  public static final class WatermarkFilterInput
    extends VideoFilter.FilterInputBase
  {
    public CameraController2.PushConfig encodeConfig = null;
    public a.a.a.a.a.d.a_2 targetFilter = null;
    public ByteBuffer frameData = null;
  }
}
