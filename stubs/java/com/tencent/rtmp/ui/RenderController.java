// Stand-in for the RTMP SDK's RenderController (GL renderer, library code): draws the frames the
// engine's software decoder leaves under a render id, with an optional colour filter. Plain: no
// software decoder hands frames over here, so each draw clears the view to black; the frame size
// and filter settings it is given are kept.
package com.tencent.rtmp.ui;

import android.opengl.GLES20;

public class RenderController {
    private String renderId = "";
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private boolean filterEnabled;
    private int filterIndex;
    private int filterLevel;

    public void setRenderId(String renderId) {
        this.renderId = renderId;
    }

    public void onSurfaceCreated() {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    public void initRender() {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    public void onSurfaceChanged(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    public void updateFrame(int width, int height, int rotate) {
        frameWidth = width;
        frameHeight = height;
        frameRotation = rotate;
    }

    public void drawFrame(boolean requested) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public void setFilterEnabled(boolean enabled) {
        filterEnabled = enabled;
    }

    public void setFilterIndex(int index) {
        filterIndex = index;
    }

    public void setFilterLevel(int level) {
        filterLevel = level;
    }
}
