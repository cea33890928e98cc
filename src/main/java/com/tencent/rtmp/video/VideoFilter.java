package com.tencent.rtmp.video;

import java.util.ArrayList;
import java.util.List;

import a.a.a.a.a.d;

/**
 * A stage of the push pipeline made of GL filters. initialize builds the filters from the stage's
 * input; processTexture draws a texture through them in the order they were added; release
 * destroys them (on the GL thread).
 */
public abstract class VideoFilter {
    protected final List<d> filterList = new ArrayList<d>();

    public abstract boolean initialize(FilterInputBase input);

    /** An event for the stage; one that it does not know is refused. */
    boolean onEvent(FilterEventBase event) {
        return false;
    }

    public int processTexture(int textureId) {
        int texture = textureId;
        for (d filter : filterList) {
            texture = filter.onDrawToTexture(texture);
        }
        return texture;
    }

    protected final void addFilter(d filter) {
        filterList.add(filter);
    }

    public void release() {
        for (d filter : filterList) {
            filter.destroy();
        }
        filterList.clear();
    }

    public static class FilterInputBase {
    }

    public static class FilterEventBase {
    }
}
