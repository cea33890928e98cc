package com.tencent.rtmp.video;

/**
 * Gives the encoder pass's blend filter the opacity, when the pipeline has one.
 */
final class SetOpacityTask implements Runnable {
    final float opacity;
    final BeautySurfaceView pusher;

    SetOpacityTask(BeautySurfaceView pusher, float opacity) {
        this.pusher = pusher;
        this.opacity = opacity;
    }

    @Override
    public final void run() {
        if (this.pusher.inputPipeline != null && this.pusher.inputPipeline.blendFilter != null) {
            this.pusher.inputPipeline.blendFilter.setOpacity(this.opacity);
        }
    }
}
