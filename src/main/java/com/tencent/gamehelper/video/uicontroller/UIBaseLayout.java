/*
 * Lays shared controls over the player. The constructor inflates the subclass layout, wires
 * whichever of five buttons it contains to onClick, and fills in the title, count and share button
 * from the config. Buttons do nothing until setFullScreenCallback gives a callback, which is also
 * handed to the VideoPlayer for address requests. The bars hide through one delayed runnable that
 * pause, destroy and release cancel; getUiState lets the owner forward activity events and bullet
 * comments, which subclasses draw by overriding showDanmu.
 */
package com.tencent.gamehelper.video.uicontroller;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.video.ConfigVideo;
import com.tencent.gamehelper.video.player.VideoPlayer;

/**
 * The controls laid over the picture: a top bar (back, title) and a bottom bar (online count,
 * share, full screen), shown on a tap on the picture and hidden again after five seconds. Each
 * subclass inflates its own layout; views it lacks are skipped.
 */
public abstract class UIBaseLayout extends RelativeLayout implements View.OnClickListener {
    /**
     * Milliseconds the bars stay up after toggleControls shows them.
     */
    private static final long CONTROLS_SHOW_MS = 5000;

    protected final ConfigVideo config;
    protected final VideoPlayer player;
    protected FullScreenCallback callback;
    private final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false);
        }
    };
    /**
     * onResume does nothing, so a hide cancelled by onPause is not rescheduled and the bars stay
     * until the next tap.
     */
    private final UiState uiState = new UiState() {
        @Override
        public void onPause() {
            removeCallbacks(hideControls);
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onDestroy() {
            release();
        }

        @Override
        public void addDanmu(MsgInfo msg, int type) {
            showDanmu(msg, type);
        }
    };

    protected UIBaseLayout(Context context, ConfigVideo config, VideoPlayer player, int layoutId) {
        super(context);
        this.config = config;
        this.player = player;
        // Attached to this layout, so the findViewById calls below and in subclasses reach the
        // inflated views.
        LayoutInflater.from(context).inflate(layoutId, this, true);
        int[] buttons = {R.id.video_back, R.id.video_share, R.id.video_full_screen, R.id.video_exit_full_screen, R.id.iv_play};
        for (int id : buttons) {
            View button = findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
        // Reads the config on each call, so it can be called again after the title, count or share
        // flag change.
        refresh();
    }

    public void setFullScreenCallback(FullScreenCallback callback) {
        this.callback = callback;
        // The same callback answers the player's play-address requests.
        player.setFullScreenCallback(callback);
    }

    public UiState getUiState() {
        return uiState;
    }

    /** Shows the bars for a while, or hides them when they are shown. */
    public void toggleControls() {
        View topBar = findViewById(R.id.video_top_bar);
        // A layout without a top bar always counts as hidden, so each tap shows the bars again and
        // restarts the timer.
        boolean show = topBar == null || topBar.getVisibility() != VISIBLE;
        setControlsVisible(show);
        // Cancelled first so a second show within five seconds restarts the full five seconds
        // instead of hiding early.
        removeCallbacks(hideControls);
        if (show) {
            postDelayed(hideControls, CONTROLS_SHOW_MS);
        }
    }

    /** Title (cut to VC_TITLE_LENGTH), online count and share button from the config. */
    public void refresh() {
        TextView title = (TextView) findViewById(R.id.video_title);
        if (title != null) {
            String text = config.title == null ? "" : config.title;
            // A title longer than VC_TITLE_LENGTH keeps that many characters plus an ellipsis; a
            // null title shows as empty.
            title.setText(text.length() > ConfigVideo.VC_TITLE_LENGTH ? text.substring(0, ConfigVideo.VC_TITLE_LENGTH) + "…" : text);
        }
        TextView count = (TextView) findViewById(R.id.video_online_count);
        if (count != null) {
            // An empty count clears the text instead of filling the format string with nothing.
            count.setText(TextUtils.isEmpty(config.totalCount) ? "" : getContext().getString(R.string.video_online_count, config.totalCount));
        }
        View share = findViewById(R.id.video_share);
        if (share != null) {
            share.setVisibility(config.showShare ? VISIBLE : GONE);
        }
    }

    public void release() {
        removeCallbacks(hideControls);
    }

    @Override
    public void onClick(View view) {
        // Before setFullScreenCallback, no button reacts, not even the play button.
        if (callback == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.video_back:
                onBackClick();
                break;
            case R.id.video_share:
                callback.onPlayAction();
                break;
            case R.id.video_full_screen:
                callback.onEnterFullScreen();
                break;
            case R.id.video_exit_full_screen:
                callback.onExitFullScreen();
                break;
            case R.id.iv_play:
                // The button hides itself and opens the config directly instead of calling play,
                // so the player's startPosition keeps its last value.
                view.setVisibility(GONE);
                player.openVideo(config);
                break;
            default:
                break;
        }
    }

    /** Back leaves the page; a full-screen layout leaves full screen instead. */
    protected void onBackClick() {
        callback.onBack();
    }

    /** Only a layout with a bullet-comment area shows bullet comments. */
    protected void showDanmu(MsgInfo msg, int type) {
    }

    /**
     * Both bars change together; when a layout lacks one, only the other changes.
     */
    private void setControlsVisible(boolean visible) {
        int[] bars = {R.id.video_top_bar, R.id.video_bottom_bar};
        for (int id : bars) {
            View bar = findViewById(id);
            if (bar != null) {
                bar.setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }
}
