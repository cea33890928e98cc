package com.tencent.rtmp.video;

/**
 * The style is kept for the next open and, with the camera open, given to the beauty filter.
 */
final class SetBeautyStyleTask implements Runnable {
    final int style;
    final BeautySurfaceView pusher;

    SetBeautyStyleTask(BeautySurfaceView pusher, int style) {
        this.pusher = pusher;
        this.style = style;
    }

    @Override
    public final void run() {
        this.pusher.faceBeautyMode = this.style;
        if (this.pusher.cameraOpened && this.pusher.beautyFilter != null) {
            this.pusher.beautyFilter.swithFaceBeautyMode(this.style);
        }
    }
}
