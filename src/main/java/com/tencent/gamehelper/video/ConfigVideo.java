/*
 * Holds the parameters one player needs and the integer and string codes that fill them.
 * PlayerView creates it through newInstance, fills it with its chained setters and passes it to
 * VideoPlayer and its control layouts. Because the class is Serializable, PlayerView can save it
 * in its instance-state Bundle.
 */
package com.tencent.gamehelper.video;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 保存视频播放的必要参数
 */
public class ConfigVideo implements Serializable {

    // 视频清晰度的默认值
    public static final String VC_QUALITY_UNDEFN_ID = "non";
    /**
     * Default quality id; PlayerView.initDefaults sets quality to VC_QUALITY_UNDEFN_ID before any
     * caller chooses one.
     */
    public static final String VC_QUALITY_UNDEFN_TEXT = "未知";
    // 视频清晰度
    public static final String VC_QUALITY_FHD = "fhd";
    public static final String VC_QUALITY_HD = "hd";
    public static final String VC_QUALITY_SHD = "shd";
    public static final String VC_QUALITY_MSD = "msd";
    public static final String VC_QUALITY_SD = "sd";
    // 标题长度
    public static final int VC_TITLE_LENGTH = 16;
    // 弹幕是否打开
    public static final int VC_DANMU_CLOSE = 0;
    public static final int VC_DANMU_OPEN = 1;
    // 弹幕消息显示方式
    public static final int VC_DANMAKU_MSG_NORMAL = 1;
    public static final int VC_DANMAKU_MSG_MYSELF = 2;
    public static final int VC_DANMAKU_MSG_OFFICIAL = 3;
    // 视频类型
    public static final int VC_VIDEO_TYPE_VOD = 0;
    /**
     * videoType takes four distinct values from two groups: 0 and 3 pick the on-demand layouts in
     * PlayerView, and 1 and 2 pick the live layouts.
     */
    public static final int VC_VIDEO_TYPE_REP = 3;
    // 视频来源
    public static final int VC_VIDEO_SOURCE_TVK = 0;
    public static final int VC_VIDEO_SOURCE_URL = 1;
    // 直播类的视频类型
    public static final int VC_VIDEO_TYPE_LIVE = 1;
    /**
     * Value 2 is the only type for which PlayerView sends pause and resume to the chat listener
     * instead of the player.
     */
    public static final int VC_LIVE_TYPE_REP = 2;
    // 视频播放完成后的播放方式
    public static final int VC_VIDEO_PLAY_ONCE = 0;
    public static final int VC_VIDEO_PLAY_SEQUENCE = 1;
    // 视频通知消息
    public static final int VC_NOTICE_TEXT = 0;
    /**
     * Notice codes are stored as the notice button's tag and passed to VideoPlayer.setNoticeState,
     * so the button's click knows which action to run.
     */
    public static final int VC_NOTICE_NONWIFI = 1; // 没有WIFI连接的情况
    public static final int VC_NOTICE_LOADING_ERROR = 2; // 视频加载出错的情况
    public static final int VC_NOTICE_NETWORK_ERROR = 3; // 网络异常的情况

    /**
     * The only constructor is private, so every instance comes from newInstance and starts with a
     * non-null, empty qualityList.
     */
    private ConfigVideo() {
        qualityList = new ArrayList<>();
    }

    public static ConfigVideo newInstance() {
        return new ConfigVideo();
    }

    // 视频清晰度的ID，记录播放时的视频清晰度
    public String quality;
    // 视频清晰度列表
    public List<String> qualityList;
    // 视频ID
    public String videoId;
    // 分组ID，用于请求播放地址
    public long groupId;
    // 播放地址
    public String playUrl;
    /**
     * When set through PlayerView.setTotalCount, this holds only the digits of the given text.
     */
    public String totalCount;
    public String route;
    // 视频来源：平台的视频|自维护的视频地址
    public int source;
    public boolean updateUrl;
    // 弹幕模式：是否打开弹幕
    public int danmuMode;
    public String title;
    // 视频类型：点播、直播、回放
    public int videoType;
    /**
     * PlayerView defaults this to -1.
     */
    public int showIGroup;
    public long imageGroupId;

    public boolean showShare;
    public boolean backSmall;
}
