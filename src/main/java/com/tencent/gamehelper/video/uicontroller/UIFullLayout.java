/*
 * Adds bullet comments to the full-screen live controls. The switch flips config.danmuMode, and
 * showDanmuMode shows or hides the comment area to match. Typed text goes to
 * VideoPlayer.sendDanmu, which passes it to the notice listener. Incoming comments reach showDanmu
 * through UiState.addDanmu, and each one becomes a TextView that slides across and removes itself.
 * The switch, send button, input and area are used without null checks, so the layout must contain
 * all four.
 */
package com.tencent.gamehelper.video.uicontroller;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.video.ConfigVideo;
import com.tencent.gamehelper.video.player.VideoPlayer;

/**
 * Controls of a live video in full screen: bullet comments fly across the picture (while they are
 * switched on), and the user can switch them and send one. Back leaves full screen.
 */
public class UIFullLayout extends UIBaseLayout {
    /**
     * Time for one comment to cross, at constant speed.
     */
    private static final long DANMU_FLY_MS = 8000;
    private static final int DANMU_ROWS = 4;
    /**
     * Counts the comments shown; its remainder modulo DANMU_ROWS picks the row, so rows cycle 0,
     * 1, 2, 3, 0.
     */
    private int danmuRow;

    public UIFullLayout(Context context, ConfigVideo config, VideoPlayer player) {
        super(context, config, player, R.layout.video_ui_full);
        findViewById(R.id.video_danmu_switch).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any value other than open becomes open.
                UIFullLayout.this.config.danmuMode = UIFullLayout.this.config.danmuMode == ConfigVideo.VC_DANMU_OPEN
                        ? ConfigVideo.VC_DANMU_CLOSE : ConfigVideo.VC_DANMU_OPEN;
                showDanmuMode();
            }
        });
        findViewById(R.id.video_danmu_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText input = (EditText) findViewById(R.id.video_danmu_input);
                // Trimmed, so blank input sends nothing and the field keeps its text.
                String text = input.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    UIFullLayout.this.player.sendDanmu(text);
                    input.setText("");
                }
            }
        });
        showDanmuMode();
    }

    @Override
    protected void onBackClick() {
        callback.onExitFullScreen();
    }

    /** The comment enters at the right edge on the next of four rows and leaves at the left. */
    @Override
    protected void showDanmu(MsgInfo msg, int type) {
        // Comments that arrive while switched off are dropped, not queued.
        if (config.danmuMode != ConfigVideo.VC_DANMU_OPEN) {
            return;
        }
        final FrameLayout area = (FrameLayout) findViewById(R.id.video_danmu_area);
        final TextView text = new TextView(getContext());
        text.setText(msg.f_content);
        text.setSingleLine(true);
        text.setTextColor(type == ConfigVideo.VC_DANMAKU_MSG_MYSELF ? Color.YELLOW
                : type == ConfigVideo.VC_DANMAKU_MSG_OFFICIAL ? Color.RED : Color.WHITE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // For example, with an area height of 400 and danmuRow 5, the row is 5 % 4 = 1 and the
        // margin is 1 * 400 / 4 = 100; before layout the height is 0, which puts every row at the
        // top.
        params.topMargin = (danmuRow++ % DANMU_ROWS) * area.getHeight() / DANMU_ROWS;
        area.addView(text, params);
        // Moves along x only, from one parent width to the right of its place to one width to the
        // left, so a text placed at the left edge enters from the right edge and leaves past the
        // left.
        TranslateAnimation fly = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, -1f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        fly.setDuration(DANMU_FLY_MS);
        fly.setInterpolator(new LinearInterpolator());
        fly.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posted, so the view leaves the area after the end callback returns rather than
                // during it.
                area.post(new Runnable() {
                    @Override
                    public void run() {
                        area.removeView(text);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        text.startAnimation(fly);
    }

    private void showDanmuMode() {
        boolean open = config.danmuMode == ConfigVideo.VC_DANMU_OPEN;
        ((TextView) findViewById(R.id.video_danmu_switch)).setText(open ? R.string.video_danmu_on : R.string.video_danmu_off);
        // The area's visibility follows the mode, so switching off also hides comments still in
        // flight.
        findViewById(R.id.video_danmu_area).setVisibility(open ? VISIBLE : GONE);
    }
}
