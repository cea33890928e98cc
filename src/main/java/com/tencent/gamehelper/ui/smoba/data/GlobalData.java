/*
 * Holds match-wide details: an event time kept as text, an int usedTime, and the mode and map
 * names, all public and unvalidated.
 */
package com.tencent.gamehelper.ui.smoba.data;

public class GlobalData {
    public String eventTime;
    public int usedTime;
    public String pvpTypeName;
    public String mapName;

    @Override
    public String toString() {
        return "GlobalData{" +
                "eventTime='" + eventTime + '\'' +
                ", usedTime=" + usedTime +
                ", pvpTypeName='" + pvpTypeName + '\'' +
                ", mapName='" + mapName + '\'' +
                '}';
    }
}
