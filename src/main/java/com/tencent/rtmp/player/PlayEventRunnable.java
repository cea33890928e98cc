/*
 * Delivers one play event on the thread it is posted to. It first shows the video view on the
 * matching event. It then either restarts playback in software decoding for 2106 or forwards the
 * event to the listener.
 */
package com.tencent.rtmp.player;

import android.os.Bundle;
import android.view.View;

final class PlayEventRunnable implements Runnable {
    final BaseRtmpPlayer player;
    final int eventCode;
    final Bundle extras;    
    PlayEventRunnable(BaseRtmpPlayer player, int eventCode, Bundle extras) {
        this.player = player;
        this.eventCode = eventCode;
        this.extras = extras;
    }
    
    @Override
    public final void run() {

        // With hardware decoding the view appears on event 2004; otherwise it appears on 2003.
        if (player.mVideoView != null) {
            if (player.mEnableHWDec) {
                if (eventCode == 2004) {
                    player.mVideoView.setVisibility(View.VISIBLE);
                }
            } else if (eventCode == 2003) {
                player.mVideoView.setVisibility(View.VISIBLE);
            }
        }

        // The listener never sees 2106; playback stops and restarts on the same URL with hardware
        // decoding off.
        if (eventCode == 2106) {
            player.stop();
            player.setHWDec(false);
            player.start(player.mPlayUrl);
        } else if (player.mListener != null) {

            // mIsPlaying is cleared before the listener sees -2301; without a listener, the flag
            // stays unchanged.
            if (eventCode == -2301) {
                player.mIsPlaying = false;
            }
            player.mListener.onPlayEvent(eventCode, extras);
        }
    }
}
