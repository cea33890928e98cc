package com.tencent.gamehelper.model;

/**
 * A picture to compress: its source, where the compressed copy went, the copy's size, and its
 * position in the caller's list.
 */
public class CompressImg {
    public int position;
    public String srcPath;
    public String outPath;
    public int width;
    public int height;
}
