// Stand-in for the video.gl filter library's TextureRotation (library code): how far an image is
// turned, clockwise.
package video.gl.image.filter.base;

public enum TextureRotation {
    NORMAL(0),
    ROTATION_90(90),
    ROTATION_180(180),
    ROTATION_270(270);

    private final int degrees;

    TextureRotation(int degrees) {
        this.degrees = degrees;
    }

    public int getDegrees() {
        return degrees;
    }
}
