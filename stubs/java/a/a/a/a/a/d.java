// Stand-in for the base image filter of the obfuscated GL filter library that the RTMP SDK ships
// (package a.a.a.a.a; library code): an OpenGL ES 2.0 program that draws a 2D texture over the
// viewport, either to the screen (onDrawFrame) or into a framebuffer texture (onDrawToTexture).
// Plain pass-through shaders; call on a thread with a current GL context.
package a.a.a.a.a;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import video.gl.image.filter.base.util.TextureCoordinates;

public class d {
    /** Takes a texture that another stage drew. */
    public interface a_2 {
        void b(int textureId);
    }

    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "  gl_Position = position;\n"
            + "  textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    private FloatBuffer vertexBuffer = floatBuffer(TextureCoordinates.VERTICES);
    private FloatBuffer textureBuffer = floatBuffer(TextureCoordinates.TEXTURE_COORDS);
    private int[] frameBuffer;
    private int[] frameBufferTexture;
    protected int mGLProgId;
    protected int mGLAttribPosition;
    protected int mGLAttribTextureCoordinate;
    protected int mGLUniformTexture;
    protected boolean mHasFrameBuffer;
    protected int mIntputWidth;
    protected int mIntputHeight;
    protected int mOutputWidth;
    protected int mOutputHeight;

    /** Builds the program; false when it does not compile or link. */
    public boolean init() {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        if (vertex == 0 || fragment == 0) {
            return false;
        }
        mGLProgId = GLES20.glCreateProgram();
        GLES20.glAttachShader(mGLProgId, vertex);
        GLES20.glAttachShader(mGLProgId, fragment);
        GLES20.glLinkProgram(mGLProgId);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(mGLProgId, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            GLES20.glDeleteProgram(mGLProgId);
            mGLProgId = 0;
            return false;
        }
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        return true;
    }

    public void destroy() {
        deleteFrameBuffer();
        if (mGLProgId != 0) {
            GLES20.glDeleteProgram(mGLProgId);
            mGLProgId = 0;
        }
    }

    public void onInputSizeChanged(int width, int height) {
        mIntputWidth = width;
        mIntputHeight = height;
    }

    public void onOutputSizeChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
        deleteFrameBuffer();
        if (mHasFrameBuffer && width > 0 && height > 0) {
            frameBuffer = new int[1];
            frameBufferTexture = new int[1];
            GLES20.glGenFramebuffers(1, frameBuffer, 0);
            GLES20.glGenTextures(1, frameBufferTexture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTexture[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameBufferTexture[0], 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /** The size of the screen the result is finally shown on; a pass-through filter ignores it. */
    public void onDisplaySizeChanged(int width, int height) {
    }

    public void setHasFrameBuffer(boolean hasFrameBuffer) {
        mHasFrameBuffer = hasFrameBuffer;
    }

    public void setAttribPointer(FloatBuffer vertices, FloatBuffer textureCoords) {
        vertexBuffer = vertices;
        textureBuffer = textureCoords;
    }

    public void setAttribPointer(float[] vertices, float[] textureCoords) {
        setAttribPointer(floatBuffer(vertices), floatBuffer(textureCoords));
    }

    /** Draws to the current framebuffer (the screen). */
    public void onDrawFrame(int textureId) {
        onDraw(textureId, vertexBuffer, textureBuffer);
    }

    /** Draws into this filter's own framebuffer and returns its texture (the input without one). */
    public int onDrawToTexture(int textureId) {
        if (frameBuffer == null) {
            return textureId;
        }
        return onDrawToTexture(textureId, frameBuffer[0], frameBufferTexture[0]);
    }

    /** Draws into the given framebuffer and returns the texture attached to it. */
    public int onDrawToTexture(int textureId, int frameBufferId, int frameBufferTextureId) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        onDraw(textureId, vertexBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return frameBufferTextureId;
    }

    public void onDraw(int textureId, FloatBuffer vertices, FloatBuffer textureCoords) {
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        ((Buffer) vertices).position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        ((Buffer) textureCoords).position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureCoords);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Work queued for the GL thread would run here; nothing queues any in this stand-in. */
    protected void runPendingOnDrawTasks() {
    }

    /** Hook for subclasses to set their own uniforms before the draw call. */
    protected void onDrawArraysPre() {
    }

    private void deleteFrameBuffer() {
        if (frameBufferTexture != null) {
            GLES20.glDeleteTextures(1, frameBufferTexture, 0);
            frameBufferTexture = null;
        }
        if (frameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            frameBuffer = null;
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        ((Buffer) buffer).position(0);
        return buffer;
    }
}
