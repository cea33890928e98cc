package com.tencent.gamehelper.entity;

/**
 * A bottom-tab button: the server's button id and the fragment key its type maps to.
 */
public class MenuButton {
    public int buttonId;
    public String key;

    public MenuButton(int buttonId, String key) {
        this.buttonId = buttonId;
        this.key = key;
    }
}
