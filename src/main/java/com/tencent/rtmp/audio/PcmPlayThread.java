/*
 * Plays queued PCM frames of a TXAudioPlayer through an Android AudioTrack on its own thread,
 * building the track from the player's channel count, bit depth and sample rate if none exists
 * yet. While mLoop stays true it polls mPCMQueue, writes each non-empty frame and reports the
 * frame's pts with an estimated delay to TXRtmpApi. Once mLoop turns false the loop ends, the
 * queue and both drop thresholds are reset, and the track is torn down and nulled.
 */
package com.tencent.rtmp.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.tencent.rtmp.TXRtmpApi;

final class PcmPlayThread extends Thread {
    final TXAudioPlayer player;
    final String playUrl;

    PcmPlayThread(TXAudioPlayer player, String name, String url) {
        super(name);
        this.player = player;
        this.playUrl = url;
    }

    @Override
    public final void run() {
        if (this.player.mAudioTrack == null) {
            try {
                // mChannel 1 maps to the mono config, anything else to stereo; mBits 8 maps to
                // 8-bit PCM, anything else to 16-bit.
                int channel = this.player.mChannel == 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO;
                int encoding = this.player.mBits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
                this.player.mMinBufferLength = AudioTrack.getMinBufferSize(this.player.mSampleRate, channel, encoding);
                // The minimum buffer size is kept because the delay estimate below uses it. If
                // building the track fails, the thread ends without playing.
                this.player.mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, this.player.mSampleRate, channel, encoding, this.player.mMinBufferLength, AudioTrack.MODE_STREAM);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            this.player.mAudioTrack.play();
        } catch (Exception e) {
            e.printStackTrace();
            // A track that cannot start is released and nulled, so the player is not left holding
            // a half-started track.
            this.player.mAudioTrack.release();
            this.player.mAudioTrack = null;
            return;
        }
        while (this.player.mLoop) {
            // frames are taken from the queue even while muted, so muted audio is dropped
            int queueSize;
            TXAudioPlayer.PcmFrame pcmFrame;
            // Locking on this thread object makes the poll and the size read one step, so
            // queueSize counts the frames left after this one.
            synchronized (this) {
                pcmFrame = this.player.mPCMQueue.poll();
                queueSize = this.player.mPCMQueue.size();
            }
            if (this.player.mMute) {
                if (this.player.mLoop) {
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (pcmFrame != null && pcmFrame.data.length > 0) {
                    this.player.mAudioTrack.write(pcmFrame.data, 0, pcmFrame.data.length);
                    // Delay in ms from queued bytes plus track-buffer bytes, with the fixed 2
                    // treating each sample as two bytes: stereo at 44100 Hz, 3 queued 4096-byte
                    // frames and a 4096-byte buffer give 250 * 16384 / 44100 = 92.
                    long playDelay = 1000L / this.player.mChannel / 2L * (queueSize * pcmFrame.data.length + this.player.mMinBufferLength) / this.player.mSampleRate;
                    TXRtmpApi.notifyAudioPlayPTS(this.playUrl, pcmFrame.pts, playDelay);
                }
            }
        }
        synchronized (this) {
            this.player.mPCMQueue.clear();
            this.player.m_nDropThreshold = 0;
            this.player.m_nStopDropThreshold = 0;
        }
        try {
            this.player.mAudioTrack.pause();
            this.player.mAudioTrack.flush();
            this.player.mAudioTrack.stop();
            this.player.mAudioTrack.release();
            this.player.mAudioTrack = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
