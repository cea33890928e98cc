/*
 * Carries one video-frame Intent to the notify handler's thread and passes it to the owner's video
 * view there.
 */
package com.tencent.rtmp.player;

import android.content.Intent;

final class IntentPostRunnable implements Runnable {
    final HwRtmpPlayer owner;
    final Intent intent;
    
    IntentPostRunnable(HwRtmpPlayer owner, Intent intent) {
        this.owner = owner;
        this.intent = intent;
    }
    
    @Override
    public final void run() {

        owner.mVideoView.handleMessage(intent);
    }
}
