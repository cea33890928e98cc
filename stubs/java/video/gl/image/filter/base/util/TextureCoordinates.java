// Stand-in for the video.gl filter library's TextureCoordinates (library code): the full-screen
// quad (as a triangle strip: bottom-left, bottom-right, top-left, top-right) and texture
// coordinates for it, turned and flipped as asked.
package video.gl.image.filter.base.util;

import video.gl.image.filter.base.TextureRotation;

public class TextureCoordinates {
    public static final float[] VERTICES = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f,
    };

    public static final float[] TEXTURE_COORDS = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
    };

    /** TEXTURE_COORDS turned clockwise about the centre, then mirrored as asked. */
    public static float[] rotate(TextureRotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords = new float[TEXTURE_COORDS.length];
        int quarterTurns = rotation.getDegrees() / 90;
        for (int i = 0; i < coords.length; i += 2) {
            float s = TEXTURE_COORDS[i] - 0.5f;
            float t = TEXTURE_COORDS[i + 1] - 0.5f;
            for (int q = 0; q < quarterTurns; q++) {
                float turned = -s;
                s = t;
                t = turned;
            }
            s += 0.5f;
            t += 0.5f;
            coords[i] = flipHorizontal ? 1f - s : s;
            coords[i + 1] = flipVertical ? 1f - t : t;
        }
        return coords;
    }
}
