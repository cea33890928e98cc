package com.tencent.rtmp.video;

import android.graphics.SurfaceTexture;

/**
 * Hears each new camera frame on the preview texture and queues FirstFrameTask for the GL thread,
 * which lets onDrawFrame draw.
 */
final class FrameAvailableHandler implements SurfaceTexture.OnFrameAvailableListener {
    final BeautySurfaceView pusher;

    FrameAvailableHandler(BeautySurfaceView pusher) {
        this.pusher = pusher;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        this.pusher.queueTask(new FirstFrameTask(this));
    }
}
