package com.tencent.gamehelper.ui.skin;

/**
 * Side of a view on which a compound drawable is placed.
 */
public enum Direction {
    LEFT, TOP, RIGHT, BOTTOM
}
