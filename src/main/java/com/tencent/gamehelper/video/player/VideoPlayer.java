package com.tencent.gamehelper.video.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.video.ConfigVideo;
import com.tencent.gamehelper.video.uicontroller.FullScreenCallback;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.player.BaseRtmpPlayer;
import com.tencent.rtmp.player.FlvPlayer;
import com.tencent.rtmp.player.HwRtmpPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays the video a ConfigVideo describes. Streams (HTTP-FLV, RTMP) play through the RTMP SDK's
 * players into a TXCloudVideoView; any other address plays in a VideoView. A live video, or one
 * whose address must be renewed (updateUrl), first asks the layouts' callback for a play address;
 * playUrl may be one address or the server's JSON array of them. Progress and errors go to the
 * notice listener.
 */
public class VideoPlayer implements ITXLivePlayListener {
    /**
     * Events compared in onPlayEvent; every other SDK event is ignored.
     */
    private static final int EVT_PLAY_BEGIN = 2004;
    private static final int EVT_PLAY_ERR_NET_DISCONNECT = -2301;

    private final Context context;
    private ConfigVideo config;
    private final FrameLayout container;
    private final TXCloudVideoView cloudVideoView;
    private VideoView urlVideoView;
    private BaseRtmpPlayer streamPlayer;
    private PlayerNoticeListener noticeListener;
    private FullScreenCallback callback;
    /**
     * VC_NOTICE_TEXT means no notice is waiting on the user; any other state keeps onResume from
     * restarting playback.
     */
    private int noticeState = ConfigVideo.VC_NOTICE_TEXT;
    /**
     * Applied only when greater than 0, by a seek after the stream starts or once the file is
     * prepared.
     */
    private long startPosition;
    /**
     * True while an address request is out. It blocks a second request, and the posted reopen
     * checks it, so reset or release in between cancels that reopen.
     */
    private boolean urlRequested;
    private boolean pausedByActivity;

    public VideoPlayer(Context context, ConfigVideo config) {
        this.context = context;
        this.config = config;
        container = new FrameLayout(context);
        cloudVideoView = new TXCloudVideoView(context);
        container.addView(cloudVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setNoticeListener(PlayerNoticeListener listener) {
        noticeListener = listener;
    }

    public void setFullScreenCallback(FullScreenCallback callback) {
        this.callback = callback;
    }

    public View getView() {
        return container;
    }

    /** True once a stream's picture is known to be taller than wide. */
    public boolean isPortraitVideo() {
        // A width of 0 or less (not sized yet, or MATCH_PARENT) gives false; for example, 720 wide
        // by 1280 high gives true and 1280 by 720 gives false.
        ViewGroup.LayoutParams params = cloudVideoView.getHWVideoView().getLayoutParams();
        return params.width > 0 && params.height > params.width;
    }

    public void setNoticeState(int state) {
        noticeState = state;
    }

    public void play(long position) {
        // openVideo leaves this untouched, so later reopens (continuePlay, the play button, a
        // fetched address) seek to the same place.
        startPosition = position;
        openVideo(config);
    }

    /** The user chose to go on after a notice (such as no Wi-Fi). */
    public void continuePlay() {
        // Clears the waiting notice so that a later onResume may restart playback, then reopens
        // the current config.
        noticeState = ConfigVideo.VC_NOTICE_TEXT;
        openVideo(config);
    }

    public void openVideo(ConfigVideo videoConfig) {
        config = videoConfig;
        // Stops the old playback first so two players never run at once; the stream player is
        // dropped, but the VideoView is kept for reuse.
        stopPlayback();
        String url = pickPlayUrl(config.playUrl);
        boolean live = config.videoType == ConfigVideo.VC_VIDEO_TYPE_LIVE || config.videoType == ConfigVideo.VC_LIVE_TYPE_REP;
        // An address is fetched when the config asks for renewal, or for a live video that has no
        // address or whose source is not a plain address; a live vid-source video therefore
        // fetches even when playUrl is set.
        boolean needUrl = config.updateUrl || (live && (TextUtils.isEmpty(url) || config.source != ConfigVideo.VC_VIDEO_SOURCE_URL));
        // After the answer, the reopen arrives with urlRequested still true, so this branch is
        // skipped and the fetched address plays even though needUrl may still hold.
        if (needUrl && !urlRequested && callback != null) {
            urlRequested = true;
            noticeListener.showText(context.getString(R.string.video_loading));
            // The flag and error of the answer are not read: the config is reopened either way,
            // and an address that was never set ends in the error notice below.
            callback.onRequestPlayUrl(new OnNetEndListener() {
                @Override
                public void onNetEnd(int flag, int errCode, String errMsg, JSONObject responseObject, Object extra) {
                    // Posting to the container runs the reopen on the UI thread whatever thread
                    // answers; the flag check drops it if reset or release came first.
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            if (urlRequested) {
                                openVideo(config);
                            }
                        }
                    });
                }
            });
            return;
        }
        // Cleared here so that a later openVideo may fetch again.
        urlRequested = false;
        // Covers a fetch that set nothing and a JSON list that failed to parse; no player is
        // started.
        if (TextUtils.isEmpty(url)) {
            noticeListener.showNotice(ConfigVideo.VC_NOTICE_LOADING_ERROR, null);
            return;
        }
        noticeListener.showText(context.getString(R.string.video_loading));
        if (url.startsWith("rtmp://") || url.contains(".flv")) {
            playStream(url);
        } else {
            playFile(url);
        }
    }

    /**
     * Unlike release, also forgets an activity pause, so the next onResume restarts nothing.
     */
    public void reset() {
        stopPlayback();
        urlRequested = false;
        pausedByActivity = false;
    }

    public void pause() {
        if (streamPlayer != null) {
            streamPlayer.pause();
        } else if (urlVideoView != null) {
            urlVideoView.pause();
        }
    }

    /**
     * Marks the pause only when something was playing, so onResume never starts a video the user
     * had paused or that had not begun.
     */
    public void onPause() {
        if ((streamPlayer != null && streamPlayer.isPlaying()) || (urlVideoView != null && urlVideoView.isPlaying())) {
            pause();
            pausedByActivity = true;
        }
    }

    /** Playback paused with the activity goes on, unless a notice is waiting for the user. */
    public void onResume() {
        if (pausedByActivity && noticeState == ConfigVideo.VC_NOTICE_TEXT) {
            if (streamPlayer != null) {
                streamPlayer.resume();
            } else if (urlVideoView != null) {
                urlVideoView.start();
            }
        }
        // Cleared in every case, so a resume blocked by a notice is not retried later.
        pausedByActivity = false;
    }

    public void release() {
        stopPlayback();
        urlRequested = false;
    }

    /** A bullet comment the user typed, for the room to send. */
    public void sendDanmu(String msg) {
        noticeListener.onDanmuMessage(msg);
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        // The start of playback hides the loading text; a network disconnect shows the error
        // notice and reports the error upward.
        if (event == EVT_PLAY_BEGIN) {
            noticeListener.hideNotice();
        } else if (event == EVT_PLAY_ERR_NET_DISCONNECT) {
            noticeListener.showNotice(ConfigVideo.VC_NOTICE_LOADING_ERROR, null);
            noticeListener.onVideoError();
        }
    }

    private void playStream(String url) {
        cloudVideoView.setVisibility(View.VISIBLE);
        if (urlVideoView != null) {
            urlVideoView.setVisibility(View.GONE);
        }
        boolean rtmp = url.startsWith("rtmp://");
        BaseRtmpPlayer player = rtmp ? new HwRtmpPlayer(context, true) : new FlvPlayer(context, true);
        // 0 RTMP, 1 a live FLV stream, 2 an FLV file that can seek.
        player.setPlayType(rtmp ? 0 : config.videoType == ConfigVideo.VC_VIDEO_TYPE_LIVE ? 1 : 2);
        player.setPlayListener(this);
        player.setVideoView(cloudVideoView);
        // A non-zero result shows the error and leaves streamPlayer null (stopPlayback already
        // cleared it), so pause and stopPlayback skip this player.
        if (player.start(url) != 0) {
            noticeListener.showNotice(ConfigVideo.VC_NOTICE_LOADING_ERROR, null);
            return;
        }
        streamPlayer = player;
        // The seek is issued right after start, not on a ready event.
        if (startPosition > 0) {
            player.seek(startPosition);
        }
    }

    private void playFile(String url) {
        cloudVideoView.setVisibility(View.GONE);
        // Created, added and given its listeners once; the listeners read startPosition when the
        // video is prepared, so the latest play call's position applies.
        if (urlVideoView == null) {
            urlVideoView = new VideoView(context);
            container.addView(urlVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            urlVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    noticeListener.hideNotice();
                    if (startPosition > 0) {
                        // VideoView.seekTo takes int milliseconds, hence the cast.
                        urlVideoView.seekTo((int) startPosition);
                    }
                }
            });
            urlVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    noticeListener.showNotice(ConfigVideo.VC_NOTICE_LOADING_ERROR, null);
                    noticeListener.onVideoError();
                    // Returning true marks the error as handled, so VideoView shows no dialog of
                    // its own and does not report completion.
                    return true;
                }
            });
        }
        urlVideoView.setVisibility(View.VISIBLE);
        urlVideoView.setVideoURI(Uri.parse(url));
        urlVideoView.start();
    }

    private void stopPlayback() {
        if (streamPlayer != null) {
            streamPlayer.stop();
            streamPlayer = null;
        }
        if (urlVideoView != null) {
            // The VideoView stays in the container; only its playback ends.
            urlVideoView.stopPlayback();
        }
    }

    /**
     * The address to play: playUrl itself, or from a JSON array of addresses (strings, or objects
     * with url and quality) the one of the chosen quality, else the first.
     */
    private String pickPlayUrl(String playUrl) {
        // Any text that does not start with '[' after trimming is returned unchanged, null and
        // empty included.
        if (TextUtils.isEmpty(playUrl) || !playUrl.trim().startsWith("[")) {
            return playUrl;
        }
        try {
            JSONArray urls = new JSONArray(playUrl);
            String first = null;
            // For example, [{"url":"a","quality":"hd"},{"url":"b","quality":"sd"}] returns "b" for
            // quality "sd" and "a" for "fhd"; plain string entries never match a quality and serve
            // only as the first fallback.
            for (int i = 0; i < urls.length(); i++) {
                JSONObject item = urls.optJSONObject(i);
                String url = item != null ? item.optString("url") : urls.optString(i);
                if (item != null && TextUtils.equals(item.optString("quality"), config.quality)) {
                    return url;
                }
                // Holds entry 0's address even when that address is empty.
                if (first == null) {
                    first = url;
                }
            }
            return first;
        } catch (Exception e) {
            return null;
        }
    }
}
