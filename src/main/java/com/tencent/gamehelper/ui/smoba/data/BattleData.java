/*
 * Groups one team summary and one player record with a flag; both parts are created with the
 * object, so a new instance holds no nulls.
 */
package com.tencent.gamehelper.ui.smoba.data;

/**
 * 战报
 *
 */
public class BattleData {
    public boolean teamEffectState = false;
    public TeamInfoData teamInfoData = new TeamInfoData();
    public GamerData gamerData = new GamerData();

    @Override
    public String toString() {
        return "BattleData{" +
                ", teamEffectState=" + teamEffectState +
                ", teamInfoData=" + teamInfoData +
                ", gamerData=" + gamerData +
                '}';
    }
}
