/*
 * Focuses at the centre of the view, half its width and half its height, when the camera is open
 * and touch focus is configured. It passes false to applyFocus where TouchFocusTask passes true.
 */
package com.tencent.rtmp.video;

final class FocusCenterTask implements Runnable
{
    final BeautySurfaceView pusher;
    
    FocusCenterTask(final BeautySurfaceView pusher) {
        this.pusher = pusher;
    }
    
    @Override
    public final void run() {
        if (this.pusher.cameraOpened && this.pusher.cameraConfig.touchFocus) {
            BeautySurfaceView.applyFocus(this.pusher, this.pusher.getWidth() / 2, this.pusher.getHeight() / 2, this.pusher, false);
        }
    }
}
