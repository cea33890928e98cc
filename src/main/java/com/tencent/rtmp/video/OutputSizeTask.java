/*
 * Records a new output size on the view. If the camera is open, it passes the size to the output
 * filter and refits the preview's aspect ratio into it.
 */
package com.tencent.rtmp.video;

final class OutputSizeTask implements Runnable
{
    final int width;
    final int height;
    final BeautySurfaceView pusher;
    
    /**
     * Arguments arrive height first, then width.
     */
    OutputSizeTask(final BeautySurfaceView pusher, final int height, final int width) {
        this.pusher = pusher;
        this.height = height;
        this.width = width;
    }
    
    @Override
    public final void run() {
        this.pusher.viewHeight = this.height;
        this.pusher.viewWidth = this.width;
        if (this.pusher.cameraOpened) {
            this.pusher.outputFilter.onOutputSizeChanged(this.width, this.height);
            // At 0 or 180 degrees the preview width and height are passed as they are. At other
            // rotations they are swapped and the last flag is true, so a 1280x720 preview at 90 is
            // fitted as 720x1280.
            if (this.pusher.cameraRotation == 0 || this.pusher.cameraRotation == 180) {
                this.pusher.outputFilter.adjustOutputWHRatio(this.pusher.previewWidth, this.pusher.previewHeight, this.pusher.viewWidth, this.pusher.viewHeight, this.pusher.textureBuffer, false);
                return;
            }
            this.pusher.outputFilter.adjustOutputWHRatio(this.pusher.previewHeight, this.pusher.previewWidth, this.pusher.viewWidth, this.pusher.viewHeight, this.pusher.textureBuffer, true);
        }
    }
}
