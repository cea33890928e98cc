/*
 * Posts a push event with code 1007 and a description unless the view's cameraReady is already
 * set. It then calls BeautySurfaceView.setFrameAvailable for the view in either case.
 */
package com.tencent.rtmp.video;

import android.os.Bundle;

import com.tencent.rtmp.TXRtmpApi;

final class FirstFrameTask implements Runnable
{
    final FrameAvailableHandler holder;
    
    FirstFrameTask(final FrameAvailableHandler holder) {
        this.holder = holder;
    }
    
    @Override
    public final void run() {
        if (!this.holder.pusher.cameraReady) {
            final Bundle data = new Bundle();
            data.putString("EVT_DESCRIPTION", "\u9996\u5e27\u753b\u9762\u91c7\u96c6\u5b8c\u6210");
            TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, 1007, data);
        }
        BeautySurfaceView.setFrameAvailable(this.holder.pusher);
    }
}
