package com.tencent.gamehelper.view.hexagonview;

/**
 * The six axes of a hexagon chart, clockwise from the top: power, character, appearance,
 * competition, social, activity. A chart's frame holds their labels; a player's data holds the
 * six values (0 to 100) and the two colours of its gradient.
 */
public class HexagonData {
    HexagonItem[] items = new HexagonItem[6];
    int[] values = new int[6];
    int[] colors;

    public HexagonData() {
    }

    public HexagonData(int power, int character, int appearance, int competition, int social, int activity, int[] colors) {
        values = new int[]{power, character, appearance, competition, social, activity};
        this.colors = colors;
    }

    public void setPower(HexagonItem item) {
        items[0] = item;
    }

    public void setCharacter(HexagonItem item) {
        items[1] = item;
    }

    public void setAppearance(HexagonItem item) {
        items[2] = item;
    }

    public void setCompetition(HexagonItem item) {
        items[3] = item;
    }

    public void setSocial(HexagonItem item) {
        items[4] = item;
    }

    public void setActivity(HexagonItem item) {
        items[5] = item;
    }

    /** Point of axis i at the given distance from (cx, cy); axis 0 points up. */
    static float[] point(float cx, float cy, int i, float distance) {
        double angle = Math.toRadians(-90 + 60 * i);
        return new float[]{cx + (float) (distance * Math.cos(angle)), cy + (float) (distance * Math.sin(angle))};
    }
}
