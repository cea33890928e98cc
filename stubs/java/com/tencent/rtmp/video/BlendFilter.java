// Stand-in for the RTMP SDK's BlendFilter (GL renderer, library code): the pass that blends a
// finished frame for the encoder. Plain: it draws the frame unchanged into its own framebuffer;
// the opacity it is given is kept but not applied.
package com.tencent.rtmp.video;

import a.a.a.a.a.d;

public class BlendFilter extends d {
    private float opacity = 1.0F;

    public BlendFilter() {
        mHasFrameBuffer = true;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }
}
