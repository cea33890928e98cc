// Stand-in for the video.gl filter library's OutputFilter (library code): draws a 2D texture over
// the current viewport with OpenGL ES 2.0, cropped at the centre so that an image of one aspect
// ratio fills an output of another. Call on a thread with a current GL context.
package video.gl.image.filter.base;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import video.gl.image.filter.base.util.TextureCoordinates;

public class OutputFilter {
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "  gl_Position = position;\n"
            + "  textureCoordinate = inputTextureCoordinate;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    private final FloatBuffer vertexBuffer = floatBuffer(TextureCoordinates.VERTICES);
    private final FloatBuffer textureBuffer = floatBuffer(TextureCoordinates.TEXTURE_COORDS);
    private int program;
    private int positionHandle;
    private int textureCoordHandle;
    private int textureHandle;

    /** Builds the GL program; false when it does not compile or link. */
    public boolean init() {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        if (vertex == 0 || fragment == 0) {
            return false;
        }
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
            return false;
        }
        positionHandle = GLES20.glGetAttribLocation(program, "position");
        textureCoordHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        textureHandle = GLES20.glGetUniformLocation(program, "inputImageTexture");
        return true;
    }

    /** The caller sets the viewport to the output size, so there is nothing to keep. */
    public void onOutputSizeChanged(int width, int height) {
    }

    /**
     * Takes the texture coordinates to draw with (coords) and crops them at the centre so that an
     * image of imageWidth x imageHeight fills outputWidth x outputHeight. rotated: the coordinates
     * are turned a quarter, so the image's width runs along the texture's t axis.
     */
    public void adjustOutputWHRatio(int imageWidth, int imageHeight, int outputWidth, int outputHeight,
                                    FloatBuffer coords, boolean rotated) {
        float keepX = 1f;
        float keepY = 1f;
        if (imageWidth > 0 && imageHeight > 0 && outputWidth > 0 && outputHeight > 0) {
            float imageRatio = (float) imageWidth / imageHeight;
            float outputRatio = (float) outputWidth / outputHeight;
            if (imageRatio > outputRatio) {
                keepX = outputRatio / imageRatio;
            } else {
                keepY = imageRatio / outputRatio;
            }
        }
        float keepS = rotated ? keepY : keepX;
        float keepT = rotated ? keepX : keepY;
        float[] adjusted = new float[coords.capacity()];
        for (int i = 0; i + 1 < adjusted.length; i += 2) {
            adjusted[i] = 0.5f + (coords.get(i) - 0.5f) * keepS;
            adjusted[i + 1] = 0.5f + (coords.get(i + 1) - 0.5f) * keepT;
        }
        ((Buffer) textureBuffer.clear()).position(0);
        textureBuffer.put(adjusted, 0, Math.min(adjusted.length, textureBuffer.capacity()));
        ((Buffer) textureBuffer).position(0);
    }

    public void onDrawFrame(int textureId) {
        if (program == 0) {
            return;
        }
        GLES20.glUseProgram(program);
        ((Buffer) vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        ((Buffer) textureBuffer).position(0);
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void destroy() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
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
