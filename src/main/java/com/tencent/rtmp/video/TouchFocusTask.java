package com.tencent.rtmp.video;

import android.view.MotionEvent;

final class TouchFocusTask implements Runnable
{
    final int action;
    final int touchX;
    final int touchY;
    final BeautySurfaceView pusher;
    
    TouchFocusTask(final BeautySurfaceView pusher, final int action, final int touchX, final int touchY) {
        this.pusher = pusher;
        this.action = action;
        this.touchX = touchX;
        this.touchY = touchY;
    }
    
    @Override
    public final void run() {
        // Acts only on ACTION_DOWN with an open camera and touch focus on. Unlike FocusCenterTask
        // it passes true.
        if (this.pusher.cameraOpened && this.pusher.cameraConfig.touchFocus && this.action == MotionEvent.ACTION_DOWN) {
            BeautySurfaceView.applyFocus(this.pusher, this.touchX, this.touchY, this.pusher, true);
        }
    }
}
