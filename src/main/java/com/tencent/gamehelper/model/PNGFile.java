package com.tencent.gamehelper.model;

/**
 * A PNG picture to turn into a JPG before compression: source and output paths, the longest side
 * allowed, and its position in the caller's picture list.
 */
public class PNGFile {
    public String srcPath;
    public String outPath;
    public int maxLineLength;
    public int position;

    public PNGFile(String srcPath, String outPath, int maxLineLength, int position) {
        this.srcPath = srcPath;
        this.outPath = outPath;
        this.maxLineLength = maxLineLength;
        this.position = position;
    }
}
