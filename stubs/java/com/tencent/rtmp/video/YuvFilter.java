// Stand-in for the RTMP SDK's YuvFilter (GL renderer, library code): uploads a CPU frame (raw
// RGBA or a YUV layout) as the texture the encoder pass draws. Plain: the RGBA frame is uploaded
// as is; YUV frames are uploaded as their luminance plane only (grey), with no colour conversion.
package com.tencent.rtmp.video;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

import a.a.a.a.a.d;

public class YuvFilter extends d {
    private final int[] texture = new int[1];

    public void setRawData(byte[] data, int width, int height) {
        upload(data, width, height, GLES20.GL_RGBA);
    }

    public void setYuvData(byte[] data, int width, int height, int format) {
        upload(data, width, height, GLES20.GL_LUMINANCE);
    }

    @Override
    public int onDrawToTexture(int textureId) {
        return super.onDrawToTexture(texture[0] != 0 ? texture[0] : textureId);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (texture[0] != 0) {
            GLES20.glDeleteTextures(1, texture, 0);
            texture[0] = 0;
        }
    }

    private void upload(byte[] data, int width, int height, int format) {
        if (texture[0] == 0) {
            GLES20.glGenTextures(1, texture, 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data));
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
