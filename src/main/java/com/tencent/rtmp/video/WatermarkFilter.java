/*
 * Draws an input texture across the whole target and then, when enabled, alpha-blends a watermark
 * bitmap over it as a smaller quad. setWatermark turns the bitmap and a relative top-left corner
 * into a clip-space quad and uploads the bitmap as a texture. onDraw draws the full-frame triangle
 * strip first and the watermark as two indexed triangles second, so the watermark lands on top.
 * The watermark pass needs both the enabled flag and an uploaded texture, and destroy clears both.
 */
package com.tencent.rtmp.video;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class WatermarkFilter
  extends a.a.a.a.a.d
{
  /**
   * Indices 1, 2, 0 and 2, 0, 3 split the four watermark corners into two triangles that cover the
   * quad.
   */
  private static final short[] drawIndices = { 1, 2, 0, 2, 0, 3 };
  /**
   * Only its length is read here, sizing a 12-float buffer for four corners of x, y and z.
   */
  private static final float[] vertexCoords = { -1.0F, -1.0F, 0.0F, -1.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F, -1.0F, 0.0F };
  /**
   * Four corners of four floats each, in the corner order setWatermark writes: s,t values (0,0),
   * (0,1), (1,1) and (1,0), each followed by 0 and 1.
   */
  private static final float[] textureCoords = { 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F };
  private Bitmap watermarkBitmap;
  private FloatBuffer vertexBuffer = null;
  private FloatBuffer textureBuffer = null;
  private int[] watermarkTexture = null;
  private boolean watermarkEnabled = false;
  private ShortBuffer indexBuffer = null;
  
  public WatermarkFilter()
  {
    // Two bytes per short, with direct native-order storage so glDrawElements can read the
    // indices.
    ByteBuffer indexByteBuffer = ByteBuffer.allocateDirect(drawIndices.length << 1);
    indexByteBuffer.order(ByteOrder.nativeOrder());
    indexBuffer = indexByteBuffer.asShortBuffer();
    indexBuffer.put(drawIndices);
    ((Buffer) indexBuffer).position(0);
    mHasFrameBuffer = true;
  }
  
  @Override
  public final void destroy()
  {
    super.destroy();
    this.watermarkEnabled = false;
    this.watermarkBitmap = null;
    if (this.watermarkTexture != null) {
      GLES20.glDeleteTextures(1, this.watermarkTexture, 0);
      this.watermarkTexture = null;
    }
  }
  
  public final void setWatermarkEnabled(boolean enabled)
  {
    this.watermarkEnabled = enabled;
  }
  
  // x and y are the watermark's top-left corner relative to the frame size, clamped to [0, 1]
  public final void setWatermark(Bitmap bitmap, float x, float y)
  {
    this.watermarkBitmap = bitmap;
    // The quad and texture are built only when the bitmap is strictly smaller than the input in
    // both dimensions. Otherwise the bitmap is stored, but any earlier texture and quad stay as
    // they were.
    if ((this.watermarkBitmap != null) && (this.watermarkBitmap.getWidth() < mIntputWidth) && (this.watermarkBitmap.getHeight() < mIntputHeight))
    {
      ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(vertexCoords.length << 2);
      vertexByteBuffer.order(ByteOrder.nativeOrder());
      this.vertexBuffer = vertexByteBuffer.asFloatBuffer();
      float[] vertices = new float[vertexCoords.length];
      int width = this.watermarkBitmap.getWidth();
      int height = this.watermarkBitmap.getHeight();
      // Bitmap width and height as fractions of the input frame; doubling them below turns them
      // into clip-space extents, since clip space spans 2 units.
      float scaleX = (float) width / mIntputWidth;
      float scaleY = (float) height / mIntputHeight;
      if (x < 0.0F) {
        x = 0.0F;
      } else if (x > 1.0F) {
        x = 1.0F;
      }
      if (y < 0.0F) {
        y = 0.0F;
      } else if (y > 1.0F) {
        y = 1.0F;
      }
      // Worked example: a 144x128 bitmap on a 720x1280 input at x 0.1, y 0.05 gives scales 0.2 and
      // 0.1. That yields left -0.8, top 0.9, bottom 0.7 and right -0.4. y is flipped because clip
      // space grows upward.
      vertices[0] = (2.0F * x - 1.0F);
      vertices[1] = (1.0F - 2.0F * y);
      vertices[2] = 0.0F;
      vertices[3] = vertices[0];
      vertices[4] = (vertices[1] - scaleY * 2.0F);
      vertices[5] = 0.0F;
      vertices[6] = (scaleX * 2.0F + vertices[0]);
      vertices[7] = vertices[4];
      vertices[8] = 0.0F;
      vertices[9] = vertices[6];
      vertices[10] = vertices[1];
      vertices[11] = 0.0F;
      this.vertexBuffer.put(vertices);
      ((Buffer) this.vertexBuffer).position(0);
      ByteBuffer textureByteBuffer = ByteBuffer.allocateDirect(textureCoords.length << 2);
      textureByteBuffer.order(ByteOrder.nativeOrder());
      this.textureBuffer = textureByteBuffer.asFloatBuffer();
      this.textureBuffer.put(textureCoords);
      ((Buffer) this.textureBuffer).position(0);
      // A previous watermark texture is deleted before a new one is made, so repeated calls do not
      // pile up textures.
      if (this.watermarkTexture != null) {
        GLES20.glDeleteTextures(1, this.watermarkTexture, 0);
      }
      this.watermarkTexture = new int[1];
      GLES20.glGenTextures(1, this.watermarkTexture, 0);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.watermarkTexture[0]);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
      GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, this.watermarkBitmap, 0);
    }
  }
  
  @Override
  public final void onDraw(int textureId, FloatBuffer vertices, FloatBuffer textureCoordinates)
  {
    GLES20.glUseProgram(mGLProgId);
    runPendingOnDrawTasks();
    ((Buffer) vertices).position(0);
    GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, vertices);
    GLES20.glEnableVertexAttribArray(mGLAttribPosition);
    ((Buffer) textureCoordinates).position(0);
    GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureCoordinates);
    GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
    // A textureId of -1 skips the frame draw, but the watermark can still be drawn.
    if (textureId != -1)
    {
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
      GLES20.glUniform1i(mGLUniformTexture, 0);
      onDrawArraysPre();
      GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
    GLES20.glDisableVertexAttribArray(mGLAttribPosition);
    GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
    // the watermark texture only exists if the bitmap fit inside the frame
    if (this.watermarkEnabled && this.watermarkTexture != null)
    {
      // Source-alpha blending lets transparent bitmap pixels show the frame beneath. Blending is
      // switched off again afterwards so later draws are not blended.
      GLES20.glEnable(GLES20.GL_BLEND);
      GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.watermarkTexture[0]);
      GLES20.glUniform1i(mGLUniformTexture, 0);
      // Positions use three floats per corner with a 12-byte stride, and texture coordinates use
      // four with a 16-byte stride, matching the layouts built in setWatermark.
      GLES20.glVertexAttribPointer(mGLAttribPosition, 3, GLES20.GL_FLOAT, false, 12, this.vertexBuffer);
      GLES20.glEnableVertexAttribArray(mGLAttribPosition);
      GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 4, GLES20.GL_FLOAT, false, 16, this.textureBuffer);
      GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
      GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawIndices.length, GLES20.GL_UNSIGNED_SHORT, this.indexBuffer);
      GLES20.glDisable(GLES20.GL_BLEND);
      GLES20.glDisableVertexAttribArray(mGLAttribPosition);
      GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
    }
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
  }
}
