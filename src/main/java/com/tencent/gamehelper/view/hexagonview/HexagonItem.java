package com.tencent.gamehelper.view.hexagonview;

/**
 * One axis of a hexagon chart: its label.
 */
public class HexagonItem {
    public String name;

    public HexagonItem(String name) {
        this.name = name;
    }
}
