/*
 * Team-level result for one match: a win flag and team totals for kills, deaths, assists and two
 * dragon counters, all plain public fields defaulting to false or zero.
 */
package com.tencent.gamehelper.ui.smoba.data;

public class TeamInfoData {

    public boolean isSuccess;
    public int killCount;
    public int deadCount;
    public int assistCount;
    public int bigDragonCount;
    public int smallDragonCount;
    @Override
    public String toString() {
        return "TeamInfoData{" +
                "isSuccess=" + isSuccess +
                ", killCount=" + killCount +
                ", deadCount=" + deadCount +
                ", assistCount=" + assistCount +
                ", bigDragonCount=" + bigDragonCount +
                ", smallDragonCount=" + smallDragonCount +
                '}';
    }
}
