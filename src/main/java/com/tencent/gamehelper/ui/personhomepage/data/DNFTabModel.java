package com.tencent.gamehelper.ui.personhomepage.data;

/**
 * One tab of the DNF role page: name is shown, key picks the tab's content ("achieve", "fight",
 * "money"...).
 */
public class DNFTabModel {
    public String name;
    public String key;
}
