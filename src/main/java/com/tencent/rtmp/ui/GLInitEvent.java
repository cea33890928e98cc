package com.tencent.rtmp.ui;

/**
 * Runs on the GL thread: sets up the renderer's GL state and marks the view's pending
 * initialisation done, so onSurfaceChanged does not run it twice.
 */
final class GLInitEvent implements Runnable {
    final RenderSurfaceView view;

    GLInitEvent(RenderSurfaceView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.renderHelper.initRender();
        view.setPendingInit(false);
    }
}
