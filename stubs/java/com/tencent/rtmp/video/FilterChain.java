// Stand-in for the RTMP SDK's FilterChain (GL renderer, library code): the first pass, which
// turns the camera's external (OES) texture into a 2D texture, scaled, cropped and rotated to the
// output. Plain: it keeps the transform and crop it is given and draws the input into its own
// framebuffer with the plain 2D pass.
package com.tencent.rtmp.video;

import a.a.a.a.a.d;

public class FilterChain extends d {
    private float[] transformMatrix;
    private int srcWidth;
    private int srcHeight;
    private int rotation;
    private float outputRatio;

    public FilterChain() {
        mHasFrameBuffer = true;
    }

    public void setTransformMatrix(float[] matrix) {
        transformMatrix = matrix;
    }

    public void scaleClipAndRotate(int srcWidth, int srcHeight, int rotation, float[] crop, float outputRatio) {
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        this.rotation = rotation;
        this.outputRatio = outputRatio;
    }
}
