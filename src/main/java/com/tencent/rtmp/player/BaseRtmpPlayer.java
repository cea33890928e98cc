package com.tencent.rtmp.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXRtmpApi;
import com.tencent.rtmp.net.FlvReader;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Base of the stream players. It keeps the play state and the video view, opens an FlvReader for
 * the stream and hands it to the engine on start, and passes play events to the listener on the
 * main thread (PlayEventRunnable).
 */
public abstract class BaseRtmpPlayer implements TextureView.SurfaceTextureListener {
    protected Context mContext;
    protected TXCloudVideoView mVideoView;
    protected boolean mEnableHWDec;
    protected String mPlayUrl;
    protected ITXLivePlayListener mListener;
    protected boolean mIsPlaying;
    /** 0 RTMP, 1 live FLV over HTTP, 2 FLV file over HTTP (seekable). */
    protected int mPlayType;
    protected int mConnectRetryCount = 3;
    protected int mConnectRetryLeftCount;
    /** Seconds between reconnect attempts. */
    protected int mConnectRetryInterval = 3;
    protected int mCurrentPlaybackTime;
    protected Handler mNotifyHandler = new Handler(Looper.getMainLooper());

    public BaseRtmpPlayer(Context context, boolean enableHWDec) {
        mContext = context;
        mEnableHWDec = enableHWDec;
    }

    public void setPlayType(int playType) {
        mPlayType = playType;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        mListener = listener;
    }

    public void setHWDec(boolean enableHWDec) {
        mEnableHWDec = enableHWDec;
    }

    /** The view is hooked up for the current decoding mode at once. */
    public void setVideoView(TXCloudVideoView videoView) {
        mVideoView = videoView;
        setHWDec(mEnableHWDec);
    }

    public int start(String playUrl) {
        mPlayUrl = playUrl;
        mIsPlaying = true;
        mCurrentPlaybackTime = 0;
        FlvReader reader = new FlvReader(playUrl, this);
        reader.start();
        TXRtmpApi.startPlay(playUrl, reader);
        return 0;
    }

    public void stop() {
        TXRtmpApi.stopPlay(mPlayUrl);
        mIsPlaying = false;
    }

    public void pause() {
        TXRtmpApi.pause(mPlayUrl);
        mIsPlaying = false;
    }

    public void resume() {
        TXRtmpApi.resume(mPlayUrl);
        mIsPlaying = true;
    }

    /** A live RTMP stream has no position to seek to. */
    public void seek(long seekTimeMs) {
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public void onPlayEvent(int event, Bundle param) {
        mNotifyHandler.post(new PlayEventRunnable(this, event, param));
    }

    /**
     * A video frame of the stream: Annex-B H.264, frameType 0 for a key frame (it carries the
     * SPS/PPS in front) and 1 otherwise.
     */
    public abstract void onVideoData(byte[] frame, int frameType, int gopIndex, int frameIndex,
                                     int angle, long timestamp);

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
