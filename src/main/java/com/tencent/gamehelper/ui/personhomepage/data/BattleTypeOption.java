package com.tencent.gamehelper.ui.personhomepage.data;

/**
 * One battle type of the record list's filter: key is the tab id sent with BattleListRequest,
 * value the name shown in the picker.
 */
public class BattleTypeOption {
    public int key;
    public String value;
}
