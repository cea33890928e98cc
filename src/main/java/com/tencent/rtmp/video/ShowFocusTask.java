package com.tencent.rtmp.video;

import android.graphics.Rect;

/**
 * Runs on the main thread: shows the focus frame on the video view over the focus area.
 */
final class ShowFocusTask implements Runnable {
    final Rect focusRect;
    final BeautySurfaceView pusher;

    ShowFocusTask(BeautySurfaceView pusher, Rect focusRect) {
        this.pusher = pusher;
        this.focusRect = focusRect;
    }

    @Override
    public final void run() {
        this.pusher.cloudVideoView.onTouchFocus(this.focusRect.left, this.focusRect.top, this.focusRect.width());
    }
}
