/*
 * Plays a stream by feeding video frames to an HWVideoDecoder that draws onto the TextureView
 * inside TXCloudVideoView. Frames that arrive before a decoder exists are stored as Intents in
 * cachedFrames and fed in arrival order once onSurfaceTextureAvailable creates the decoder. While
 * the player is waiting, a frame of type 0 discards the backlog. The decoder is created in
 * setHWDec when the surface already exists, or otherwise in the surface callback. It is released
 * on stop and when the surface is destroyed.
 */
package com.tencent.rtmp.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.rtmp.video.HWVideoDecoder;

import java.util.ArrayList;
import java.util.List;

public class HwRtmpPlayer extends BaseRtmpPlayer {

    /**
     * Stays null until a surface exists; while it is null, onVideoData caches frames instead of
     * decoding them.
     */
    protected HWVideoDecoder hwDecoder;
    /**
     * Each entry stores one frame's bytes and metadata under the keys "buffer", "frameType",
     * "gopIndex", "frameIndex", "frameAngle" and "timeStamp".
     */
    private List<Intent> cachedFrames= new ArrayList<Intent>();

    public HwRtmpPlayer(Context context, boolean isHWAccel) {
        super(context, isHWAccel);
    }
    
    @Override
    public void setHWDec(boolean enableHWAccel) {
        super.setHWDec(enableHWAccel);
        if(mVideoView != null){
            
            // Turning hardware decoding on drops the backlog without reporting those frames as
            // consumed.
            if(mEnableHWDec){
                cachedFrames.clear();
            }
            
            // If the surface exists, an existing decoder only receives the new texture and URL;
            // otherwise a new one is built at the view's current size, and event 2008 is posted
            // only when enableHWAccel is set.
            if(mVideoView.getHWVideoView().isAvailable()){
                if(hwDecoder != null){
                    hwDecoder.setSurfaceTexture(mVideoView.getHWVideoView().getSurfaceTexture());
                    hwDecoder.setStreamUrl(mPlayUrl);
                    TXLog.w("TXCloudVideoView", "config VideoDecoder when surface is available");
                }else {
                    hwDecoder = new HWVideoDecoder(this, new Surface(mVideoView.getHWVideoView().getSurfaceTexture()), mVideoView.getHWVideoView().getWidth(), mVideoView.getHWVideoView().getHeight());
                    hwDecoder.setStreamUrl(mPlayUrl);
                    if(enableHWAccel)
                    {
                        Bundle optionBundle = new Bundle();
                        optionBundle.putString("EVT_DESCRIPTION", "启动硬解");
                        TXRtmpApi.onPushEvent(mPlayUrl, false, 2008, optionBundle);
                    }
                    TXLog.w("TXCloudVideoView", "create VideoDecoder when surface is available");
                }
            }

            // The hardware view stays visible only while hardware decoding is requested and no
            // decoder exists yet; in every other case it is hidden.
            if(enableHWAccel){
                if(hwDecoder == null)
                {
                    mVideoView.getHWVideoView().setVisibility(View.VISIBLE);
                }
                else{
                    mVideoView.getHWVideoView().setVisibility(View.INVISIBLE);
                }
            }
            else {
                mVideoView.getHWVideoView().setVisibility(View.INVISIBLE);
            }
            
            // Registering this object makes onSurfaceTextureAvailable and
            // onSurfaceTextureDestroyed below create and release the decoder.
            mVideoView.setSurfaceTextureListener(this);
            mVideoView.adjustVideoSize();
        }
        
        // Runs even when no video view is attached, as long as a decoder exists.
        if(enableHWAccel && hwDecoder != null){
            hwDecoder.resetDecodeState();
        }
    }
    
    @Override
    public void setVideoView(TXCloudVideoView videoView)
    {
        // A null view is ignored, and the current view is kept.
        if(videoView == null)
        {
            return;
        }
        
        super.setVideoView(videoView);
        // Gives the decoder the current URL after the view changes.
        if (hwDecoder != null && mPlayUrl != null) {
            hwDecoder.setStreamUrl(mPlayUrl);
        }
    }

    /**
     * If release() throws, the exception is printed and swallowed, and hwDecoder keeps its
     * reference because the assignment is skipped.
     */
    private void releaseDecoder()
    {
        
        try {
            if (hwDecoder != null) {
                hwDecoder.release();
                hwDecoder = null;
            }
        }
        catch (Exception e) { 
            e.printStackTrace(); 
        }
    }
    
    @Override
    public int start(String playUrl) {
        if(mPlayType == 0){
            TXLog.d("TXRtmpPlayer", "start play rtmp stream!");
        }

        super.start(playUrl);

        // A decoder kept from an earlier surface is given the new URL.
        if (hwDecoder != null) {
            hwDecoder.setStreamUrl(mPlayUrl);
        }

        // Returns 0 whatever super.start returned.
        return 0;
    }

    @Override
    public void stop() {
        if(mPlayType == 0){
            TXLog.d("TXRtmpPlayer", "stop play rtmp stream!");
        }

        super.stop();
        // Releases the decoder only after super.stop has run.
        releaseDecoder();
    }
    
    @Override
    public void onVideoData(byte[] videoFrame, int frameType, int gopIndex, int frameIndex, int angle, long timestamp) 
    {
        Intent videoIntent = null;
        if (hwDecoder != null)
        {
            // With a decoder present, frames are decoded at once and never cached.
            hwDecoder.feedFrame(videoFrame, frameType);
        }
        else
        {
            // A frame with frameType 0 discards everything cached so far and reports the dropped
            // count as consumed.
            if(frameType == 0)
            {
                TXRtmpApi.notifyVideoFrameConsumed(mPlayUrl, cachedFrames.size());
                TXLog.e("TXCloudVideoView", "mHWVideoDecoder is null, drop " + cachedFrames.size() + " video frames");
                cachedFrames.clear();
            }
            // The Intent only serves as a key-value holder; this method does not broadcast it.
            videoIntent = new Intent("com.tencent.rtmp.TXLivePlayer.OnReceiveVideoFrame");
            videoIntent.putExtra("buffer", videoFrame);
            videoIntent.putExtra("frameType", frameType);
            videoIntent.putExtra("gopIndex", gopIndex);
            videoIntent.putExtra("frameIndex", frameIndex);
            videoIntent.putExtra("frameAngle", angle);
            videoIntent.putExtra("timeStamp", timestamp);
            
            // The type 0 frame itself is cached after the clear, e.g. with 3 frames cached, 3 are
            // reported consumed and the cache becomes that single frame.
            cachedFrames.add(videoIntent);
            TXLog.e("TXCloudVideoView", "mHWVideoDecoder is null , cache videoFrame[" + frameType +"], index[" + cachedFrames.size() + "]");
        }
    }
    
    /**
     * Runs on mNotifyHandler's thread, where IntentPostRunnable passes the Intent to the video
     * view.
     */
    public final void postIntent(Intent intent)
    {
    	this.mNotifyHandler.post(new IntentPostRunnable(this, intent));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The decoder is sized from the view's width and height rather than from the callback's
        // arguments.
        hwDecoder = new HWVideoDecoder(HwRtmpPlayer.this, new Surface(surface), mVideoView.getHWVideoView().getWidth(), mVideoView.getHWVideoView().getHeight());
        hwDecoder.setStreamUrl(mPlayUrl);
        
        if(mEnableHWDec)
        {
            Bundle optionBundle = new Bundle();
            optionBundle.putString("EVT_DESCRIPTION", "启动硬解");
            TXRtmpApi.onPushEvent(mPlayUrl, false, 2008, optionBundle);
        }
        mVideoView.adjustVideoSize();
        
        //onSurfaceTextureAvailable可能在收到首帧数据之后才执行。所以，需要对首帧数据进行feed
        TXLog.w("TXCloudVideoView", "onSurfaceTextureAvailable create VideoDecoder, cached videoFrame[" + cachedFrames.size() + "]");
        // Cached frames are replayed in arrival order; each entry that cannot be fed is reported
        // as one consumed frame.
        for(int j = 0; j < cachedFrames.size(); j++)
        {
            Intent cachedFrame = cachedFrames.get(j);
            if (hwDecoder != null && cachedFrame != null)
            {
                byte[] frameData = cachedFrame.getByteArrayExtra("buffer");
                int frameType = cachedFrame.getIntExtra("frameType", -1);
                cachedFrame.getIntExtra("gopIndex", -1);
                cachedFrame.getIntExtra("frameIndex", -1);
                cachedFrame.getIntExtra("frameAngle", -1);
                cachedFrame.getLongExtra("timeStamp", -1L);
                hwDecoder.feedFrame(frameData, frameType); 
                
                TXLog.e("TXCloudVideoView", "decode cached video frame, index[" + (j+1) +"]");
            }
            else {
                TXRtmpApi.notifyVideoFrameConsumed(mPlayUrl, 1);            
            }
        }
        // The cache is cleared after the replay so no frame is fed twice.
        cachedFrames.clear();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        
        TXLog.w("TXCloudVideoView", "onSurfaceTextureDestroyed release decoder");
        releaseDecoder();
        cachedFrames.clear();
        // Returning false means TextureView does not release the SurfaceTexture itself.
        return false;
    }
}
