package com.tencent.rtmp.video;

/**
 * The GL target a CPU frame source feeds: work posted here runs on its GL thread, and
 * requestDraw asks it to draw a new frame.
 */
public interface TargetInput {
    void post(Runnable task);

    void requestDraw();
}
