// Stand-in for the RTMP SDK's BeautyFilter (GL renderer, library code): the skin-smoothing,
// brightening and sharpening (USM) pass. Plain: it keeps the levels it is given and draws the
// frame unchanged into its own framebuffer.
package com.tencent.rtmp.video;

import a.a.a.a.a.d;

public class BeautyFilter extends d {
    private int faceBeautyMode;
    private float beautyLevel;
    private int brightnessLevel;
    private boolean usmEnabled;
    private float usmRatio;

    public BeautyFilter() {
        mHasFrameBuffer = true;
    }

    public boolean init(int width, int height) {
        boolean ok = init();
        onInputSizeChanged(width, height);
        onOutputSizeChanged(width, height);
        return ok;
    }

    public void swithFaceBeautyMode(int mode) {
        faceBeautyMode = mode;
    }

    public void setBeautyLevel(float level) {
        beautyLevel = level;
    }

    public void setBrightnessLevel(int level) {
        brightnessLevel = level;
    }

    public void enableUSM(boolean enabled) {
        usmEnabled = enabled;
    }

    public void setUSMRatio(float ratio) {
        usmRatio = ratio;
    }
}
