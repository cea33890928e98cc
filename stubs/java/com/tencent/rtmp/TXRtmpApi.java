// Stand-in for the RTMP SDK's TXRtmpApi, the entry to its native streaming engine. Plain: there is
// no native engine, no RTMP connection and no software decoder. Play events for a stream are handed
// to the FLV listener registered for it; the engine keeps how many bytes of each stream it was fed
// since the last seek (the resume offset); nothing is ever publishing, so sent frames are dropped;
// reports are logged. The bytes of a played stream go to the SDK's own FlvReader opened for it
// (startPlay), which reads the FLV tags and hands them to the player.
package com.tencent.rtmp;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import com.tencent.rtmp.net.FlvReader;

public class TXRtmpApi {
    private static final String TAG = "TXRtmpApi";
    private static final Map<String, FlvConnectListener> flvListeners = new HashMap<String, FlvConnectListener>();
    private static final Map<String, Integer> fileOffsets = new HashMap<String, Integer>();
    private static final Map<String, FlvReader> readers = new HashMap<String, FlvReader>();

    public interface RenderNotifier {
        /** A frame of this size and rotation is ready to draw. */
        void onRenderNotify(int width, int height, int rotate);
    }

    public interface FlvConnectListener {
        /** An event for the stream (codes as in onPushEvent). */
        void onPlayEvent(int event, Bundle param);

        /** The engine asks the player to (re)start loading the stream. */
        void releaseDecoder();
    }

    public static synchronized void addFlvConnectListener(String url, FlvConnectListener listener) {
        flvListeners.put(url, listener);
    }

    public static synchronized void delFlvConnectListener(String url) {
        flvListeners.remove(url);
    }

    /** Starts playing a stream with the given reader; an FLV stream's player is asked to load it. */
    public static void startPlay(String url, FlvReader reader) {
        FlvConnectListener listener;
        synchronized (TXRtmpApi.class) {
            FlvReader old = readers.put(url, reader);
            if (old != null) {
                old.stop();
            }
            fileOffsets.put(url, 0);
            listener = flvListeners.get(url);
        }
        if (listener != null) {
            listener.releaseDecoder();
        }
    }

    public static synchronized void stopPlay(String url) {
        FlvReader reader = readers.remove(url);
        if (reader != null) {
            reader.stop();
        }
    }

    /** No software decoder draws frames here, so a render target is never told of one. */
    public static void addRenderNotify(String renderId, RenderNotifier notifier) {
    }

    public static void delRenderNotify(String renderId) {
    }

    /** An event from a pusher (isPush) or about a played stream (id is its url). */
    public static void onPushEvent(String id, boolean isPush, int event, Bundle param) {
        TXLog.i(TAG, (isPush ? "push" : "play") + " event " + event + " " + id + " " + param);
        FlvConnectListener listener;
        synchronized (TXRtmpApi.class) {
            listener = isPush ? null : flvListeners.get(id);
        }
        if (listener != null) {
            listener.onPlayEvent(event, param);
        }
    }

    /** Takes stream bytes; returns how many are still waiting to be parsed. */
    public static synchronized int parseStreamData(String url, byte[] data, int length) {
        Integer offset = fileOffsets.get(url);
        fileOffsets.put(url, (offset == null ? 0 : offset) + length);
        FlvReader reader = readers.get(url);
        return reader == null ? 0 : reader.parse(data, length);
    }

    public static synchronized int getFileOffset(String url) {
        Integer offset = fileOffsets.get(url);
        return offset == null ? 0 : offset;
    }

    /** Restarts the stream; returns the byte position to load from. Without an index: the start. */
    public static synchronized int seek(String url, int timeMs) {
        fileOffsets.put(url, 0);
        FlvReader reader = readers.get(url);
        if (reader != null) {
            reader.reset();
        }
        return 0;
    }

    public static void setLoadFinished(String url, int state) {
        TXLog.d(TAG, "load state " + state + " " + url);
    }

    public static synchronized void pause(String url) {
        FlvReader reader = readers.get(url);
        if (reader != null) {
            reader.pause();
        }
    }

    public static synchronized void resume(String url) {
        FlvReader reader = readers.get(url);
        if (reader != null) {
            reader.resume();
        }
    }

    public static boolean isPublishing() {
        return false;
    }

    public static void sendVideoWithYUV(byte[] data, int format, int width, int height, boolean mirror) {
    }

    public static void sendVideoWithH264Data(byte[] data, int frameType, int gopIndex, int frameIndex, long timestamp) {
    }

    public static void setVideoEncoderParam(int width, int height, int rotation) {
    }

    public static void setVideoPixel(int width, int height) {
    }

    public static void setVideoEncFPS(int fps) {
    }

    public static void setVideoCaptureState(boolean capturing) {
    }

    public static void switchCamera(boolean front) {
    }

    public static void notifyVideoResolution(String url, int width, int height) {
    }

    public static void notifyVideoFrameConsumed(String url, int frames) {
    }

    public static void notifyAudioPlayPTS(String url, long framePts, long playDelay) {
    }

    public static void notifyConnectedServerIP(String url, String ip) {
        TXLog.d(TAG, "connected " + ip + " " + url);
    }

    public static void reportEvt40003(int code, String message, String detail) {
        TXLog.e(TAG, code + " " + message + detail);
    }

    public static void reportDecodeFirstIFrameEvt(String url) {
        TXLog.d(TAG, "first I frame decoded " + url);
    }

    public static void reportVideoStreamBeginEvt(String url) {
        TXLog.d(TAG, "video stream begins " + url);
    }

    public static void reportVideoStreamBlockEvt(String url, int interval) {
        TXLog.w(TAG, "video stream blocked " + interval + " ms " + url);
    }

    public static void reportVideoStreamBlockTimeEvt(String url, int interval) {
        TXLog.w(TAG, "video stream block time " + interval + " ms " + url);
    }
}
