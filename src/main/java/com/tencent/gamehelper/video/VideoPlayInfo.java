package com.tencent.gamehelper.video;

import java.io.Serializable;

/**
 * The play source of a video in a feed: a vid, or a play address when isUrl is 1; isUpdate asks
 * for the address to be renewed before playing; rotation in degrees.
 */
public class VideoPlayInfo implements Serializable {
    public String vid;
    public int rotation;
    public boolean isUpdate;
    public int isUrl;
    public String playUrl;
}
