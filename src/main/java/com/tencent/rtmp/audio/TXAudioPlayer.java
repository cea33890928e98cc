package com.tencent.rtmp.audio;

import android.media.AudioTrack;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Plays a stream's PCM frames through an AudioTrack on its own thread (PcmPlayThread). When more
 * than m_nDropThreshold frames wait, the oldest are dropped down to m_nStopDropThreshold, so the
 * sound does not fall ever further behind the picture.
 */
public class TXAudioPlayer {
    private static final int DROP_THRESHOLD = 100;
    private static final int STOP_DROP_THRESHOLD = 20;

    AudioTrack mAudioTrack;
    int mChannel;
    int mBits;
    int mSampleRate;
    int mMinBufferLength;
    volatile boolean mLoop;
    boolean mMute;
    final Queue<PcmFrame> mPCMQueue = new ConcurrentLinkedQueue<PcmFrame>();
    int m_nDropThreshold;
    int m_nStopDropThreshold;
    private final String playUrl;
    private PcmPlayThread playThread;

    static final class PcmFrame {
        final byte[] data;
        final long pts;

        PcmFrame(byte[] data, long pts) {
            this.data = data;
            this.pts = pts;
        }
    }

    public TXAudioPlayer(String playUrl) {
        this.playUrl = playUrl;
    }

    /** Channels 1 (mono) or 2; bits 8 or 16 per sample. */
    public synchronized void start(int sampleRate, int channel, int bits) {
        if (playThread != null) {
            return;
        }
        mSampleRate = sampleRate;
        mChannel = channel;
        mBits = bits;
        m_nDropThreshold = DROP_THRESHOLD;
        m_nStopDropThreshold = STOP_DROP_THRESHOLD;
        mLoop = true;
        playThread = new PcmPlayThread(this, "TXAudioPlayer", playUrl);
        playThread.start();
    }

    public synchronized void playPCM(byte[] data, long pts) {
        if (playThread == null) {
            return;
        }
        // The play thread takes frames under its own lock.
        synchronized (playThread) {
            if (m_nDropThreshold > 0 && mPCMQueue.size() > m_nDropThreshold) {
                while (mPCMQueue.size() > m_nStopDropThreshold) {
                    mPCMQueue.poll();
                }
            }
            mPCMQueue.offer(new PcmFrame(data, pts));
        }
    }

    /** The play thread empties the queue and releases the track as it ends. */
    public synchronized void stop() {
        mLoop = false;
        playThread = null;
    }
}
