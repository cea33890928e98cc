package com.tencent.gamehelper.video;

/**
 * The play source of a live room: a vid (urlMode 0) or a play address (urlMode 1), and whether
 * the address must be renewed before playing (isUpdate).
 */
public class PlayInfo {
    public boolean isUpdate;
    public int urlMode;
    public String vid;
    public String playUrl;
}
