package com.tencent.rtmp.video;

import android.content.Intent;

/**
 * Runs on the main thread once the camera preview runs, and tells the app which camera it is, as
 * CameraController's first preview frame does.
 */
final class CameraStartedTask implements Runnable {
    final BeautySurfaceView pusher;

    CameraStartedTask(BeautySurfaceView pusher) {
        this.pusher = pusher;
    }

    @Override
    public final void run() {
        Intent intent = new Intent("com.tencent.rtmp.video.TXVideoRecorder.OnSwitchCamera");
        intent.putExtra("streamUrl", "TXRTMPSDK_VIDEO_YUVSOURCE_LOCALCAMERA");
        intent.putExtra("bFront", this.pusher.pushConfig.cameraConfig.frontCamera);
        this.pusher.context.sendBroadcast(intent);
    }
}
