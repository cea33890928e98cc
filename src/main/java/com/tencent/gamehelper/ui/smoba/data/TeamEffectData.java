/*
 * Pairs a float percentage with a list of EffectTeamItem rows; the list starts empty so callers
 * can add to it directly.
 */
package com.tencent.gamehelper.ui.smoba.data;

import java.util.ArrayList;
import java.util.List;

public class TeamEffectData {
    public float hornorPercent;
    public List<EffectTeamItem> items = new ArrayList<>();

    @Override
    public String toString() {
        return "TeamEffectData{" +
                "hornorPercent=" + hornorPercent +
                ", items=" + items +
                '}';
    }
}
