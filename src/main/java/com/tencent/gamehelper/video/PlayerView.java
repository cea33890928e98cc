/*
 * A FrameLayout that builds a VideoPlayer from a ConfigVideo and stacks over it a control layout
 * and a notice overlay. The control layout is chosen by video type and by screen mode. Callers
 * fill the config with the chained setters, call setActivity, then init to create the player and
 * the first layout, and then play or loadVideo. The config object is passed to the player and to
 * each layout when they are created. Layout events come back through fullScreenCallback and player
 * events through noticeListener. The owner gets chat, danmu and play-action events through three
 * listeners that start as EMPTY objects.
 */
package com.tencent.gamehelper.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.NetworkMonitor;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.netscene.GetPlayUrlScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.video.player.PlayerNoticeListener;
import com.tencent.gamehelper.video.player.VideoPlayer;
import com.tencent.gamehelper.video.uicontroller.FullScreenCallback;
import com.tencent.gamehelper.video.uicontroller.UIBaseLayout;
import com.tencent.gamehelper.video.uicontroller.UIFullLayout;
import com.tencent.gamehelper.video.uicontroller.UIFullVdoLayout;
import com.tencent.gamehelper.video.uicontroller.UISimpleLayout;
import com.tencent.gamehelper.video.uicontroller.UISmallVdoLayout;
import com.tencent.gamehelper.video.uicontroller.UiState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 视频播放的LAYOUT，作为完整的播放器使用
 *
 */
public class PlayerView extends FrameLayout implements View.OnClickListener {

    /**
     * Set by setActivity; the back and fullscreen callbacks call finish, orientation and window
     * methods on it, so it must be set before they fire.
     */
    private Activity activity;
    private VideoPlayer player;
    /**
     * Saved when fullscreen is entered and put back on exit; both stay 0 until the first
     * fullscreen entry.
     */
    private int originalWidth = 0;
    private int originalHeight = 0;

    private ConfigVideo config = ConfigVideo.newInstance();
    private boolean autoAdjustMargin = true;

    // 当前界面布局的状态
    private UiState uiState = UiState.EMPTY;

    /**
     * Starting from EMPTY objects lets the code call these listeners without null checks until the
     * owner replaces them.
     */
    private ChatVisibilityListener listener = ChatVisibilityListener.EMPTY;
    private DanmuListener danmuListener = DanmuListener.EMPTY;
    private PlayActionListener playActionListener = PlayActionListener.EMPTY;

    // 界面布局的回调：返回、全屏切换、播放操作和播放地址请求
    private FullScreenCallback fullScreenCallback = new FullScreenCallback() {

        @Override
        public void onBack() {
            // Back from any layout finishes the whole activity.
            activity.finish();
        }

        @Override
        public void onEnterFullScreen() {
            // The layout swap comes first; it also lowers the top margin by the status-bar height
            // before the size is saved and widened.
            updateLayoutForFullScreen();
            listener.hideChat();
            // 判断是否竖屏视频，竖屏视频使用竖屏模式
            activity.setRequestedOrientation(player.isPortraitVideo() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Saves the current size, for example MATCH_PARENT wide by 607 high after setActivity
            // on a 1080-wide screen, so exit can restore it.
            originalHeight = lp.height;
            originalWidth = lp.width;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

            // getLayoutParams returns the view's own params, which were widened just above;
            // setLayoutParams makes the view lay out again at full size.
            ViewGroup.LayoutParams videoParams = getLayoutParams();
            videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(videoParams);
        }

        @Override
        public void onExitFullScreen() {
            // Brings back the type's small layout, which adds the status-bar height back to the
            // top margin, then shows chat and returns to portrait.
            updateLayoutForType();
            listener.showChat();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            // ANDing with the complement clears only the fullscreen bit and keeps the other window
            // flags.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            ViewGroup.LayoutParams lp = getLayoutParams();
            // Restores the size saved on entry.
            lp.width = originalWidth;
            lp.height = originalHeight;
            setLayoutParams(lp);
        }

        @Override
        public void onPlayAction() {
            playActionListener.onPlayAction();
        }

        @Override
        public void onRequestPlayUrl(final OnNetEndListener listener) {
            // The play-address request is keyed by config.groupId.
            GetPlayUrlScene scene = new GetPlayUrlScene(config.groupId);
            scene.setCallback(new OnNetEndListener() {
                @Override
                public void onNetEnd(int flag, int errCode, String errMsg, JSONObject responseObject, Object extra) {
                    // Only a response with flag 0 and errCode 0 changes config.
                    if (flag == 0 && errCode == 0) {
                        try {
                            JSONObject dataObj = responseObject.getJSONObject("data");
                            JSONArray arr = dataObj.getJSONArray("playUrls");
                            // Stores the JSON text of the whole playUrls array, not a single
                            // address; a parse failure is printed and leaves playUrl as it was.
                            config.playUrl = arr.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The caller's listener is called in every case, on success or failure, with
                    // the original arguments.
                    listener.onNetEnd(flag, errCode, errMsg, responseObject, extra);
                }
            });
            // The callback above runs when the queued scene finishes.
            NetSceneQueue.getInstance().add(scene);
        }
    };

    private PlayerNoticeListener noticeListener = new PlayerNoticeListener() {
        @Override
        public void showNotice(int type, String msg) {
            // Player notices all pass through displayNotice, which can rewrite the message by
            // notice type.
            displayNotice(type, msg);
        }

        @Override
        public void showText(String msg) {
            displayNotice(ConfigVideo.VC_NOTICE_TEXT, msg);
        }

        @Override
        public void hideNotice() {
            // Does nothing if no notice has been shown yet, because the view is created only on
            // first use.
            View noticeContent = findViewById(R.id.live_notice_content);
            if (noticeContent != null) {
                noticeContent.setVisibility(GONE);
            }
        }

        @Override
        public void onDanmuMessage(String msg) {
            danmuListener.onDanmu(msg);
        }

        @Override
        public void onVideoError() {
            listener.onVideoError();
        }

        private void displayNotice(int type, String msg) {
            // Creates the overlay if needed and makes it visible before it is filled.
            View noticeContent = obtainNoticeView();
            TextView okView = (TextView) noticeContent.findViewById(R.id.live_notice_ok);
            // The type is kept as the button's tag so noticeClickListener can choose the action.
            okView.setTag(type);
            switch (type) {
                case ConfigVideo.VC_NOTICE_TEXT:
                    okView.setVisibility(GONE);
                    break;
                case ConfigVideo.VC_NOTICE_NONWIFI:
                    okView.setVisibility(VISIBLE);
                    okView.setText("继续观看");
                    okView.setOnClickListener(noticeClickListener);
                    // A non-Wi-Fi notice always uses this fixed text and ignores msg.
                    msg = "当前处于非WIFI连接状态，\n继续观看可能产生超额流量费哟~";
                    player.setNoticeState(ConfigVideo.VC_NOTICE_NONWIFI);
                    break;
                case ConfigVideo.VC_NOTICE_LOADING_ERROR:
                    okView.setVisibility(VISIBLE);
                    okView.setText("重新加载");
                    okView.setOnClickListener(noticeClickListener);
                    // An empty or null msg falls back to the default load-error text.
                    msg = TextUtils.isEmpty(msg) ? "视频加载出错" : msg;
                    player.setNoticeState(ConfigVideo.VC_NOTICE_LOADING_ERROR);
                    break;
                case ConfigVideo.VC_NOTICE_NETWORK_ERROR:
                    // Network errors show the caller's message with no button.
                    okView.setVisibility(GONE);
                    player.setNoticeState(ConfigVideo.VC_NOTICE_NETWORK_ERROR);
                    break;
                default:
                    break;
            }
            TextView textView = (TextView) noticeContent.findViewById(R.id.live_notice_text);
            textView.setText(msg);
        }

        private View obtainNoticeView() {
            // The overlay is inflated once, sized to fill this view and added as the last child,
            // so FrameLayout draws it above the views added before it.
            View noticeContent = findViewById(R.id.live_notice_content);
            if (noticeContent == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                noticeContent = inflater.inflate(R.layout.live_notice_view, null);
                noticeContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                addView(noticeContent);
            }
            noticeContent.setVisibility(VISIBLE);
            return noticeContent;
        }
    };
    private View.OnClickListener noticeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the notice's OK button is handled; its tag was set by displayNotice.
            switch (view.getId()) {
                case R.id.live_notice_ok:
                    switch ((Integer) view.getTag()) {
                        case ConfigVideo.VC_NOTICE_NONWIFI:
                            // The user accepts mobile data, so playback continues and the notice
                            // closes.
                            player.continuePlay();
                            noticeListener.hideNotice();
                            break;
                        case ConfigVideo.VC_NOTICE_LOADING_ERROR:
                            // Reloads with the current config after a load error.
                            player.openVideo(config);
                            noticeListener.hideNotice();
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * This is the XML inflation constructor; the defaults are filled in before any setter runs.
     */
    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    /**
     * 请不要忘记设置Activity
     */
    public PlayerView setActivity(Activity activity) {
        this.activity = activity;
        // The height is 9/16 of the screen width, for example 1080 gives 607.5, cut to 607; the
        // LinearLayout params are MarginLayoutParams, so adjustStatusBarMargin can move the top
        // margin.
        int height = (int) computeVideoHeight(getContext());
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return this;
    }

    public PlayerView setVideoType(int type) {
        config.videoType = type;
        return this;
    }

    public PlayerView setVideoId(String pipl) {
        config.videoId = pipl;
        return this;
    }

    public PlayerView setGroupId(long groupId) {
        config.groupId = groupId;
        return this;
    }

    public PlayerView setQuality(String quality) {
        config.quality = quality;
        return this;
    }

    public PlayerView setTotalCount(String totalCount) {
        // Keeps only the digits, so "1,234人" becomes "1234"; null or text without digits leaves
        // config unchanged and triggers no refresh.
        try {
            if (totalCount != null) {
                String numStr = totalCount.replaceAll("\\D+","");
                if (!TextUtils.isEmpty(numStr)) {
                    config.totalCount = numStr;
                    // Redraws the layouts so the new count shows.
                    refreshLayouts();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public PlayerView setSource(int source) {
        config.source = source;
        return this;
    }

    public PlayerView setUpdateUrl(boolean update) {
        config.updateUrl = update;
        return this;
    }

    public PlayerView setPlayUrl(String url) {
        config.playUrl = url;
        return this;
    }

    public PlayerView setTitle(String title) {
        config.title = title;
        // refreshLayouts redraws whichever layouts exist; before init there are none, so only
        // config changes.
        refreshLayouts();
        return this;
    }

    public PlayerView setShowIGroup(int showIGroup) {
        config.showIGroup = showIGroup;
        refreshLayouts();
        return this;
    }

    public PlayerView setImageGroupId(long imageGroupId) {
        config.imageGroupId = imageGroupId;
        return this;
    }

    public PlayerView setShowShare(boolean showShare) {
        config.showShare = showShare;
        return this;
    }

    public PlayerView setBackSmall(boolean backSmall) {
        config.backSmall = backSmall;
        return this;
    }

    public ConfigVideo getConfig() {
        return config;
    }

    public void setConfig(ConfigVideo config) {
        // Call this before init; the player and layouts built there receive whatever object config
        // holds at that time.
        this.config = config;
    }

    public void setChatListener(ChatVisibilityListener listener) {
        this.listener = listener;
    }

    public void setDanmuListener(DanmuListener listener) {
        this.danmuListener = listener;
    }

    public void setPlayActionListener(PlayActionListener listener) {
        this.playActionListener = listener;
    }

    /**
     * 初始化，创建VideoPlayer，添加，并且设置事件监听等
     */
    public void init() {
        // The player gets config and reports events through noticeListener.
        player = new VideoPlayer(getContext(), config);
        player.setNoticeListener(noticeListener);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View playerView = player.getView();
        // This id lets onClick recognise taps on the video surface and toggle the controls.
        playerView.setId(R.id.live_video_id);
        playerView.setLayoutParams(params);
        playerView.setVisibility(VISIBLE);
        playerView.setOnClickListener(this);

        setBackgroundColor(Color.BLACK);
        // The player view is added first, so the control layouts and the notice overlay added
        // later are drawn on top of it.
        addView(playerView);
        // 设置提示文字
        noticeListener.showText("");
        // 刷新显示视图
        updateLayoutForType();
    }

    /**
     * 开始播放
     */
    public void play() {
        // Starts from position 0.
        loadVideo(0);
    }

    public void loadVideo(long position) {
        // The player is reset before every attempt, whatever the outcome.
        player.reset();
        if (!isPlayable()) {
            String errorMessage = "";
            switch (config.videoType) {
                case ConfigVideo.VC_VIDEO_TYPE_VOD:
                case ConfigVideo.VC_VIDEO_TYPE_REP:
                    errorMessage = "未知视频源";
                    break;
                case ConfigVideo.VC_VIDEO_TYPE_LIVE:
                case ConfigVideo.VC_LIVE_TYPE_REP:
                    errorMessage = "直播暂未开始";
                    break;
            }
            noticeListener.showText(errorMessage);
        } else {
            // A network type of 0 means no connection; only a text notice is shown and nothing
            // plays.
            int type = NetworkMonitor.getInstance().getNetworkType();
            if (type == 0) {
                noticeListener.showText("网络异常，请检查后重试");
            } else {
                // 4 为WIFI网络
                if (type != 4) {
                    // On mobile data, playback waits until the user taps continue in the notice,
                    // which calls player.continuePlay.
                    noticeListener.showNotice(ConfigVideo.VC_NOTICE_NONWIFI, null);
                } else {
                    // Only on Wi-Fi does playback start directly, at the requested position.
                    player.play(position);
                }
            }
        }
    }

    public void resumePlayback() {
        // Does nothing before init has created the player.
        if (player != null && config != null) {
            if (config.videoType == ConfigVideo.VC_LIVE_TYPE_REP) {
                listener.onResumeLive();
            } else {
                // For other types, resuming reopens the video from config instead of resuming the
                // paused player.
                player.openVideo(config);
            }
        }
    }

    public void pausePlayback() {
        if (player != null && config != null) {
            if (config.videoType == ConfigVideo.VC_LIVE_TYPE_REP) {
                // Type 2 hands pausing to the owner through the chat listener.
                listener.onPauseLive();
            } else {
                player.pause();
            }
        }
    }

    /**
     * Activity的onPause，需要调用该方法
     */
    public void onActivityPause() {
        // The layout state is paused first and then the player; resume below uses the same order.
        if (uiState != null) {
            uiState.onPause();
        }
        if (player != null) {
            player.onPause();
        }
    }

    /**
     * Activity的onResume，需要调用该方法
     */
    public void onActivityResume() {
        if (uiState != null) {
            uiState.onResume();
        }
        if (player != null) {
            player.onResume();
        }
    }

    /**
     * Activity的onDestroy，需要调用该方法
     */
    public void onActivityDestroy() {
        if (uiState != null) {
            uiState.onDestroy();
        }
        if (player != null) {
            // Releases the player after the layout state has been destroyed.
            player.release();
        }
    }

    /**
     * 进入横屏模式
     */
    public void enterFullScreen() {
        // Runs the same path as the fullscreen button inside a layout.
        fullScreenCallback.onEnterFullScreen();
    }

    public void exitFullScreen() {
        fullScreenCallback.onExitFullScreen();
    }

    public void addDanmu(MsgInfo msg, int type) {
        // Danmu are passed on only while a full-slot layout exists and danmu mode is open.
        if (uiState != null && hasFullLayout() && config.danmuMode == ConfigVideo.VC_DANMU_OPEN) {
            uiState.addDanmu(msg, type);
        }
        // The online count is updated for every message, even when the danmu is not shown.
        setTotalCount(msg.f_onlineNum);
    }

    @Override
    public void onClick(View view) {
        // Only the player surface has this listener, so a tap on it toggles the controls.
        switch (view.getId()) {
            case R.id.live_video_id:
                toggleControls();
                break;
        }
    }

    /**
     * 默认值的赋值，防止后面有地方没有赋值导致的空指针
     */
    private void initDefaults() {
        // Runs from the constructor, so every field read later has a value.
        config.quality = ConfigVideo.VC_QUALITY_UNDEFN_ID;
        config.qualityList = new ArrayList<>();
        config.danmuMode = ConfigVideo.VC_DANMU_OPEN;
        config.source = ConfigVideo.VC_VIDEO_SOURCE_TVK;
        // The default type 1 makes init show the simple live layout.
        config.videoType = ConfigVideo.VC_VIDEO_TYPE_LIVE;
        config.route = "";
        config.title = "";
        config.showIGroup = -1;
        config.showShare = true;
        config.backSmall = true;
    }

    /**
     * 根据视频类型更新显示视图
     */
    private void updateLayoutForType() {
        // Types 0 and 3 use the small video layout and types 1 and 2 use the simple live layout;
        // an unknown type or a null config also falls back to the small video layout.
        if (config != null) {
            switch (config.videoType) {
                case ConfigVideo.VC_VIDEO_TYPE_VOD:
                case ConfigVideo.VC_VIDEO_TYPE_REP:
                    showSmallVideoLayout();
                    break;
                case ConfigVideo.VC_VIDEO_TYPE_LIVE:
                case ConfigVideo.VC_LIVE_TYPE_REP:
                    showSimpleLayout();
                    break;
                default:
                    showSmallVideoLayout();
                    break;
            }
        } else {
            showSmallVideoLayout();
        }
        // 是否自动调整状态栏高度问题
        adjustStatusBarMargin(false);
    }

    /**
     * 根据全屏的方式更新显示视图
     */
    private void updateLayoutForFullScreen() {
        // The same mapping as updateLayoutForType, but it picks the full-screen layouts and lowers
        // the top margin instead of raising it.
        if (config != null) {
            switch (config.videoType) {
                case ConfigVideo.VC_VIDEO_TYPE_VOD:
                case ConfigVideo.VC_VIDEO_TYPE_REP:
                    showFullVideoLayout();
                    break;
                case ConfigVideo.VC_VIDEO_TYPE_LIVE:
                case ConfigVideo.VC_LIVE_TYPE_REP:
                    showFullLayout();
                    break;
                default:
                    showFullVideoLayout();
                    break;
            }
        } else {
            showFullVideoLayout();
        }
        // 是否自动调整状态栏高度问题
        adjustStatusBarMargin(true);
    }

    private void showSimpleLayout() {
        // Both layout families share the video_full_id and video_simple_id slots, so each slot
        // holds at most one layout and the casts rely on videoType choosing the same family.
        UIFullLayout fullLayout = (UIFullLayout) findViewById(R.id.video_full_id);
        if (fullLayout != null) {
            fullLayout.release();
            removeView(fullLayout);
        }
        // 小窗口播放模式中使用的布局
        UISimpleLayout simpleLayout = (UISimpleLayout) findViewById(R.id.video_simple_id);
        if (simpleLayout == null) {
            simpleLayout = new UISimpleLayout(getContext(), config, player);
            simpleLayout.setId(R.id.video_simple_id);
            simpleLayout.setFullScreenCallback(fullScreenCallback);
            simpleLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // uiState is replaced only when a live layout is created, so pause, resume, destroy
            // and danmu calls go to the newest live layout's state.
            uiState =  simpleLayout.getUiState();
            addView(simpleLayout);
        }
    }

    private void showFullLayout() {
        UISimpleLayout simpleLayout = (UISimpleLayout) findViewById(R.id.video_simple_id);
        if (simpleLayout != null) {
            simpleLayout.release();
            removeView(simpleLayout);
        }
        // 全屏模式中使用的布局
        UIFullLayout fullLayout = (UIFullLayout) findViewById(R.id.video_full_id);
        if (fullLayout == null) {
            fullLayout = new UIFullLayout(getContext(), config, player);
            fullLayout.setId(R.id.video_full_id);
            fullLayout.setFullScreenCallback(fullScreenCallback);
            fullLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            uiState =  fullLayout.getUiState();
            addView(fullLayout);
        }
    }

    private void showSmallVideoLayout() {
        UIFullVdoLayout fullVdoLayout = (UIFullVdoLayout) findViewById(R.id.video_full_id);
        if (fullVdoLayout != null) {
            // The full layout is released before it is removed, so only one of the two slots is
            // filled after the swap.
            fullVdoLayout.releaseLayout();
            removeView(fullVdoLayout);
        }
        // 小窗口播放模式中使用的布局
        UISmallVdoLayout smallVdoLayout = (UISmallVdoLayout) findViewById(R.id.video_simple_id);
        if (smallVdoLayout == null) {
            smallVdoLayout = new UISmallVdoLayout(getContext(), config, player);
            smallVdoLayout.setId(R.id.video_simple_id);
            smallVdoLayout.setFullScreenCallback(fullScreenCallback);
            smallVdoLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(smallVdoLayout);
        }

        // 判断是否需要更新播放按钮显示状态
        View noticeView = findViewById(R.id.live_notice_ok);
        View vdoPlayIcon = smallVdoLayout.findViewById(R.id.iv_play);
        if (noticeView != null && noticeView.isShown() && vdoPlayIcon != null) {
            vdoPlayIcon.setVisibility(GONE);
        }
    }

    private void showFullVideoLayout() {
        UISmallVdoLayout smallVdoLayout = (UISmallVdoLayout) findViewById(R.id.video_simple_id);
        if (smallVdoLayout != null) {
            // The small layout is released and removed, so returning from fullscreen builds a new
            // one.
            smallVdoLayout.releaseLayout();
            removeView(smallVdoLayout);
        }
        // 全屏模式中使用的布局
        UIFullVdoLayout fullVdoLayout = (UIFullVdoLayout) findViewById(R.id.video_full_id);
        if (fullVdoLayout == null) {
            fullVdoLayout = new UIFullVdoLayout(getContext(), config, player);
            fullVdoLayout.setId(R.id.video_full_id);
            fullVdoLayout.setFullScreenCallback(fullScreenCallback);
            fullVdoLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(fullVdoLayout);
        }

        // 判断是否需要更新播放按钮显示状态
        View noticeView = findViewById(R.id.live_notice_ok);
        View vdoPlayIcon = fullVdoLayout.findViewById(R.id.iv_play);
        if (noticeView != null && noticeView.isShown() && vdoPlayIcon != null) {
            vdoPlayIcon.setVisibility(GONE);
        }
    }

    private void toggleControls() {
        // The full-screen layout wins when it exists; otherwise the small one is used.
        UIBaseLayout uiBaseLayout = (UIBaseLayout) findViewById(R.id.video_full_id);
        if (uiBaseLayout == null) {
            uiBaseLayout = (UIBaseLayout) findViewById(R.id.video_simple_id);
        }
        if (uiBaseLayout != null) {
            uiBaseLayout.toggleControls();
        }
    }

    private boolean hasFullLayout() {
        UIBaseLayout uiBaseLayout = (UIBaseLayout) findViewById(R.id.video_full_id);
        // A layout in the full slot means the view is in fullscreen mode.
        return uiBaseLayout != null;
    }

    private void refreshLayouts() {
        // Refreshes each slot that is filled; before init neither is, and nothing happens.
        UIBaseLayout fullLayout = (UIBaseLayout) findViewById(R.id.video_full_id);
        if (fullLayout != null) fullLayout.refresh();
        UIBaseLayout simpleLayout = (UIBaseLayout) findViewById(R.id.video_simple_id);
        if (simpleLayout != null) simpleLayout.refresh();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("superState", super.onSaveInstanceState());
        // The config is saved with the super state; this works because ConfigVideo is
        // Serializable.
        state.putSerializable("videoConfig", config);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if ((state instanceof Bundle)) {
            Bundle savedState = (Bundle) state;
            // A missing saved config leaves the current one in place.
            ConfigVideo newConfig = (ConfigVideo) savedState.getSerializable("videoConfig");
            if (newConfig != null) {
                config = newConfig;
            }
            // Unwraps the super state so the parent class receives what it saved.
            state = savedState.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    public void loadWithNotice() {
        // Runs the same checks as loadVideo but never starts playback: with no network it shows
        // the network-error notice, and on Wi-Fi it leaves the player reset with no notice.
        player.reset();
        if (!isPlayable()) {
            String errorMessage = "";
            switch (config.videoType) {
                case ConfigVideo.VC_VIDEO_TYPE_VOD:
                case ConfigVideo.VC_VIDEO_TYPE_REP:
                    errorMessage = "未知视频源";
                    break;
                case ConfigVideo.VC_VIDEO_TYPE_LIVE:
                case ConfigVideo.VC_LIVE_TYPE_REP:
                    errorMessage = "直播暂未开始";
                    break;
            }
            noticeListener.showText(errorMessage);
        } else {
            int type = NetworkMonitor.getInstance().getNetworkType();
            if (type == 0) {
                noticeListener.showNotice(ConfigVideo.VC_NOTICE_NETWORK_ERROR, "网络异常，请检查后重试");
            } else {
                // 4 为WIFI网络
                if (type != 4) {
                    noticeListener.showNotice(ConfigVideo.VC_NOTICE_NONWIFI, null);
                }
            }
        }
    }

    // 当前实现始终视为可播放
    private boolean isPlayable() {
        if (config.source == ConfigVideo.VC_VIDEO_SOURCE_TVK && config.videoId != null && !TextUtils.isEmpty(config.videoId) && !TextUtils.equals(config.videoId, "0")
                || config.source != ConfigVideo.VC_VIDEO_SOURCE_URL || config.playUrl == null || !TextUtils.isEmpty(config.playUrl)) {
        }
        return true;
    }

    private float computeVideoHeight(Context context) {
        // 如果是16：9显示比例，高度==9 * width / 16
        float width = ImageOptions.getScreenWidth(context);
        // For example, a 720-wide screen gives a height of 405.
        float height = 9 * width / 16;
        return height;
    }

    // 因为可能会遇到MarginLayoutParams的情况，因此需要自己处理以下topMargin问题
    private void adjustStatusBarMargin(boolean isFullScreen) {
        // Raises or lowers the top margin by the status-bar height: with a 72 px bar and a top
        // margin of 0, init makes it 72, entering fullscreen brings it to 0 and leaving returns it
        // to 72.
        if (autoAdjustMargin && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lp;
                int statusBarHeight = getStatusBarHeight();
                if (isFullScreen) {
                    // Entering fullscreen subtracts the amount that the small layout added.
                    params.setMargins(params.leftMargin, params.topMargin - statusBarHeight, params.rightMargin, params.bottomMargin);
                } else {
                    params.setMargins(params.leftMargin, params.topMargin + statusBarHeight, params.rightMargin, params.bottomMargin);
                }
                setLayoutParams(params);
            }
        }
    }

    public int getStatusBarHeight() {
        // Uses the application context from AppInitializer; if the platform has no
        // status_bar_height dimen the result is 0, and the margin steps then change nothing.
        Context context = AppInitializer.getInstance().getContext();
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId != 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
