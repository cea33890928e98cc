/*
 * Holds one equipment entry, a numeric id and an icon string, printable through toString.
 */
package com.tencent.gamehelper.ui.smoba.data;

public class EquipInfoData {
    public int equId;
    public String icon;

    @Override
    public String toString() {
        return "EquipInfoData{" +
                "equId=" + equId +
                ", icon='" + icon + '\'' +
                '}';
    }
}
