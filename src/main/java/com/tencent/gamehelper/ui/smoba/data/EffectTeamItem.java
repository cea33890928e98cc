/*
 * Plain holder of a name, a float rate and a level string, with a toString that quotes the
 * strings.
 */
package com.tencent.gamehelper.ui.smoba.data;

public final class EffectTeamItem {
    public String name;
    public float rate;
    public String level;

    @Override
    public String toString() {
        return "EffectTeamItem{" +
                "name='" + name + '\'' +
                ", rate=" + rate +
                ", level='" + level + '\'' +
                '}';
    }
}
