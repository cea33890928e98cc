/*
 * Plays FLV over HTTP for play types 1 and 2 on top of HwRtmpPlayer, driving loading through
 * messages posted to a FlvLoadHandler on a private HandlerThread. releaseDecoder creates that
 * thread and handler and calls seek(0); seek posts message 104, and seekToPosition asks
 * TXRtmpApi.seek for a start position and posts message 100 through sendStartMessage, which first
 * drops the current stream and connection. Pause, resume, native play events and reconnects are
 * also routed as messages, so none of them take effect until flvHandler exists. Retries are
 * counted in mConnectRetryLeftCount, refilled on start and zeroed on stop.
 */
package com.tencent.rtmp.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.rtmp.TXRtmpApi;

import java.io.InputStream;
import java.net.HttpURLConnection;

public final class FlvPlayer extends HwRtmpPlayer implements TXRtmpApi.FlvConnectListener {
    private final int flvHeaderSize = 9;
    private final int readBufferSize = 1048576;
    /**
     * Message codes for flvHandler; the class posts the matching literals 100 start, 102 pause,
     * 103 reconnect, 104 seek and 105 resume.
     */
    private final int msgStartPlay = 100;
    private final int msgDataReady = 101;
    private final int msgPause = 102;
    private final int msgReconnect = 103;
    private final int msgSeek = 104;
    private final int msgResume = 105;
    private final int connectTimeoutMs = 8000;
    private final int headerTimeoutMs = 1388;
    /**
     * Created lazily in releaseDecoder and quit in stop; flvHandler runs on its looper.
     */
    private HandlerThread flvThread = null;
    Handler flvHandler = null;
    /**
     * Current stream and its connection, dropped before each restart and on final failure.
     */
    InputStream inputStream = null;
    HttpURLConnection connection = null;
    byte[] buffer = null;
    boolean readDone = false;
    long timestampBase = 0;
    long bytesSent = 0;

    static long resetBytesSent(FlvPlayer player) {
        player.bytesSent = 0L;
        return 0L;
    }

    static void restartAt(FlvPlayer player, int nStartSeekPos) {
        player.sendStartMessage(nStartSeekPos);
    }

    static void reportPlayError(FlvPlayer player, String message) {
        player.notifyPlayError(message);
    }

    static void queueReconnect(FlvPlayer player) {
        if (player.flvHandler != null) {
            // The retry interval is in seconds, so an interval of 3 delays message 103 by 3000 ms.
            player.flvHandler.sendEmptyMessageDelayed(103, player.mConnectRetryInterval * 1000);
        }
    }

    static void seekTo(FlvPlayer player, long seekTimeMs) {
        player.seekToPosition(seekTimeMs);
    }

    // reconnects while retries are left, otherwise gives up and reports the failure
    static void reconnectOrGiveUp(FlvPlayer player) {
        // Play type 2 resumes from the file offset TXRtmpApi reports and type 1 restarts at 0; the
        // count drops after the restart is queued, so a count of 3 logs 2 and event 2103 is sent.
        if (player.mConnectRetryLeftCount > 0) {
            if (player.mPlayType == 2) {
                player.seekToPosition(TXRtmpApi.getFileOffset(player.mPlayUrl));
            } else if (player.mPlayType == 1) {
                player.seekToPosition(0L);
            }
            player.mConnectRetryLeftCount--;
            Log.w("TXFlvPlayer", "flv play reconnect " + player.mConnectRetryLeftCount);
            Bundle reconnectParams = new Bundle();
            reconnectParams.putString("EVT_DESCRIPTION",
                    "step1\uff1a\u7f51\u7edc\u65ad\u8fde, \u5df2\u542f\u52a8\u81ea\u52a8\u91cd\u8fde!");
            TXRtmpApi.onPushEvent(player.mPlayUrl, false, 2103, reconnectParams);
        } else {
            // Out of retries: type 2 is marked load-finished with -2301, any other type gets a
            // -2301 error event through notifyPlayError.
            player.inputStream = null;
            if (player.connection != null) {
                player.connection.disconnect();
            }
            if (player.mPlayType == 2) {
                TXRtmpApi.setLoadFinished(player.mPlayUrl, -2301);
            } else {
                player.notifyPlayError("\u7f51\u7edc\u65ad\u8fde, \u4e14\u7ecf\u591a\u6b21\u62a2\u6551\u65e0\u6548, \u53ef\u4ee5\u653e\u5f03\u6cbb\u7597!");
            }
        }
    }

    public FlvPlayer(Context context, boolean enabledHWDecode) {
        super(context, enabledHWDecode);
    }

    @Override
    public final int start(String url) {
        // The URL only has to contain ".flv" somewhere, so a query string after it still passes;
        // an empty or null URL returns -1.
        if (TextUtils.isEmpty(url) || !url.contains(".flv")) {
            Log.d("TXFlvPlayer", "flv url is invalid :" + url);
            return -1;
        } else if (this.mPlayType == 1 || this.mPlayType == 2) {
            Log.d("TXFlvPlayer", "start play flv stream!");
            // The connect listener is registered and the retry budget refilled from
            // mConnectRetryCount before super.start runs.
            TXRtmpApi.addFlvConnectListener(url, this);
            this.mConnectRetryLeftCount = this.mConnectRetryCount;
            super.start(url);
            return 0;
        } else {
            Log.d("TXFlvPlayer", "start play flv stream failed with invalid play type" + this.mPlayType);
            return -1;
        }
    }

    @Override
    public final void stop() {
        TXRtmpApi.delFlvConnectListener(this.mPlayUrl);
        super.stop();
        if (this.mPlayType == 1 || this.mPlayType == 2) {
            Log.d("TXFlvPlayer", "stop play flv stream!");
        }
        try {
            if (this.flvHandler != null) {
                // Pending load messages are discarded before the pause message is posted, then the
                // handler is dropped, so queueReconnect becomes a no-op, and retries are zeroed.
                this.flvHandler.removeCallbacksAndMessages(null);
                this.flvHandler.sendEmptyMessage(102);
                this.flvHandler = null;
            }
            this.mConnectRetryLeftCount = 0;
            if (this.flvThread != null) {
                this.flvThread.quit();
                this.flvThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void pause() {
        TXRtmpApi.pause(this.mPlayUrl);
        this.mIsPlaying = false;
        if (this.flvHandler != null) {
            Log.w("TXFlvPlayer", "flv play pause");
            this.flvHandler.sendEmptyMessage(102);
        }
    }

    @Override
    public final void resume() {
        TXRtmpApi.resume(this.mPlayUrl);
        this.mIsPlaying = true;
        // VOD (type 2) resumes through message 105, while live (type 1) is restarted from position
        // 0 through seek.
        if (this.mPlayType == 2) {
            if (this.flvHandler != null) {
                Log.w("TXFlvPlayer", "flv vod play resume");
                this.flvHandler.sendEmptyMessage(105);
            }
        } else if (this.mPlayType == 1) {
            Log.w("TXFlvPlayer", "flv live play resume");
            seek(0);
        }
    }

    @Override
    public final void seek(long seekTimeMs) {
        TXRtmpApi.setLoadFinished(this.mPlayUrl, 0);
        Message msg = new Message();
        msg.what = 104;
        // The position is narrowed to int, so values beyond Integer.MAX_VALUE ms wrap; with no
        // handler only the load-finished reset happens.
        msg.arg1 = (int) seekTimeMs;
        try {
            if (this.flvHandler != null) {
                Log.d("TXFlvPlayer", "flv play seek");
                this.flvHandler.sendMessage(msg);
            }
        } catch (Exception e) {
        }
    }

    private void seekToPosition(long seekTimeMs) {
        this.mCurrentPlaybackTime = (int) seekTimeMs;
        // TXRtmpApi.seek's result becomes the start position carried by message 100, and the
        // hardware decoder is flushed before that restart.
        int ret = TXRtmpApi.seek(this.mPlayUrl, this.mCurrentPlaybackTime);
        try {
            if (this.hwDecoder != null) {
                this.hwDecoder.flush();
            }
            sendStartMessage(ret);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onPlayEvent(int event, Bundle param) {
        try {
            // Native event 6102 maps to pause message 102 and 6103 to resume message 105; 6101 is
            // swallowed and all other events go to the superclass.
            if (event == 6102) {
                if (this.flvHandler != null) {
                    Log.w("TXFlvPlayer", "flv play pause");
                    this.flvHandler.sendEmptyMessage(102);
                }
            } else if (event == 6103) {
                if (this.flvHandler != null) {
                    Log.w("TXFlvPlayer", "flv play resume");
                    this.flvHandler.sendEmptyMessage(105);
                }
            } else if (event != 6101) {
                super.onPlayEvent(event, param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyPlayError(String message) {
        Log.w("TXFlvPlayer", "flv play final stop");
        Bundle stopParams = new Bundle();
        stopParams.putString("EVT_DESCRIPTION", "step1：" + message);
        TXRtmpApi.onPushEvent(this.mPlayUrl, false, -2301, stopParams);
    }

    private void sendStartMessage(int nStartSeekPos) {
        // The old stream and connection are cleared and loading is marked unfinished before
        // message 100 carries the new start position.
        this.inputStream = null;
        if (this.connection != null) {
            this.connection.disconnect();
            this.connection = null;
        }
        TXRtmpApi.setLoadFinished(this.mPlayUrl, 0);
        Message msg = new Message();
        msg.what = 100;
        msg.arg1 = nStartSeekPos;
        if (this.flvHandler != null) {
            this.flvHandler.sendMessage(msg);
        }
    }

    @Override
    public final void releaseDecoder() {
        try {
            // Thread and handler are built only once and reused, then playback starts from
            // position 0 through seek.
            if (this.flvThread == null) {
                Log.d("TXFlvPlayer", "FlvThread start");
                this.flvThread = new HandlerThread("FlvThread");
                this.flvThread.start();
            }
            if (this.flvHandler == null) {
                Log.d("TXFlvPlayer", "FlvHandler start");
                this.flvHandler = new FlvLoadHandler(this, this.flvThread.getLooper());
            }
            seek(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
