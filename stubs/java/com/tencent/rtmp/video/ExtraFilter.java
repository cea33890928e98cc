// Stand-in for the RTMP SDK's ExtraFilter (GL renderer, library code): an optional colour
// filter after the beauty pass. Plain: frames pass through unchanged.
package com.tencent.rtmp.video;

import a.a.a.a.a.d;

public class ExtraFilter extends d {

    public ExtraFilter() {
        mHasFrameBuffer = true;
    }
}
