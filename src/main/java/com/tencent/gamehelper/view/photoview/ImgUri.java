package com.tencent.gamehelper.view.photoview;

import java.io.Serializable;

/**
 * One image to preview: its key, an optional small image (avatar) shown while the full image
 * (image) loads, a report flag, and whether the user picked it.
 */
public class ImgUri implements Serializable {
    private static final long serialVersionUID = 1L;

    public String key;
    public String avatar;
    public String image;
    public int report;
    public boolean isSelected;

    public ImgUri(String key, String image) {
        this.key = key;
        this.image = image;
    }

    public ImgUri(String key, String avatar, String image, int report) {
        this.key = key;
        this.avatar = avatar;
        this.image = image;
        this.report = report;
    }
}
