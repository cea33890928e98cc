package com.tencent.skin;

/**
 * A view that re-reads its skinned attributes from the current theme.
 */
public interface Skinnable {
    void applySkin();
}
