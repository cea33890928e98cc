/*
 * Runnable that pushes the view's current beauty and brightness levels into its beauty filter. It
 * does so only when the camera is open, a filter exists and the index isn't -1.
 */
package com.tencent.rtmp.video;

final class BeautyTask implements Runnable
{
    final int beautyIndex;
    final BeautySurfaceView pusher;
    
    BeautyTask(final BeautySurfaceView pusher, final int beautyIndex) {
        this.pusher = pusher;
        this.beautyIndex = beautyIndex;
    }
    
    @Override
    public final void run() {
        if (this.pusher.cameraOpened && this.pusher.beautyFilter != null && this.beautyIndex != -1) {
            // The stored beauty level is scaled by 0.78 before use, while brightness passes
            // through unchanged.
            this.pusher.beautyFilter.setBeautyLevel(this.pusher.beautyLevel * 0.78f);
            this.pusher.beautyFilter.setBrightnessLevel(this.pusher.brightnessLevel);
        }
    }
}
