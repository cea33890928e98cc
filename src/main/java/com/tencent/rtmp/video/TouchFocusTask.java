package com.tencent.rtmp.video;

final class TouchFocusTask implements Runnable
{
    final int sourceType;
    final int touchX;
    final int touchY;
    final BeautySurfaceView pusher;
    
    TouchFocusTask(final BeautySurfaceView pusher, final int sourceType, final int touchX, final int touchY) {
        this.pusher = pusher;
        this.sourceType = sourceType;
        this.touchX = touchX;
        this.touchY = touchY;
    }
    
    @Override
    public final void run() {
        // Acts only for sourceType 0 with an open camera and touch focus on. Unlike
        // FocusCenterTask it passes true.
        if (this.pusher.cameraOpened && this.pusher.cameraConfig.touchFocus && this.sourceType == 0) {
            BeautySurfaceView.applyFocus(this.pusher, this.touchX, this.touchY, this.pusher, true);
        }
    }
}
