/*
 * Runnable that calls BeautySurfaceView.closeCamera for its view, with no state check before the
 * call.
 */
package com.tencent.rtmp.video;

final class ResumeTask implements Runnable
{
    final BeautySurfaceView pusher;
    
    ResumeTask(final BeautySurfaceView pusher) {
        this.pusher = pusher;
    }
    
    @Override
    public final void run() {
        BeautySurfaceView.closeCamera(this.pusher);
    }
}
