/*
 * Plain holder for title, subtitle and tag text, with a color for each.
 */
package com.tencent.gamehelper.ui.moment.model;

public class StyleInfo {
    public String title;
    public String subtitle;
    public String tag;
    public int titleColor;
    public int subtitleColor;
    public int tagColor;
}
