/*
 * One row of the home page list: type picks the view the adapter builds (default -1 means no own
 * type), and subType, lines, extra, index and title carry the row's data. The shorter constructors
 * pass false as extra, so extra holds a boxed Boolean instead of null.
 */
package com.tencent.gamehelper.ui.personhomepage.data;

import java.util.List;

public class HomePageItem {
    public List<String> lines;
    public Object extra;
    public int index = -1;
    public String title;
    public int subType = -1;
    public int type = -1;

    public HomePageItem(int type) {
        this(type, -1);
    }

    public HomePageItem(int type, int subType) {
        this(type, subType, null, false);
    }

    public HomePageItem(int type, int subType, List<String> lines) {
        this(type, subType, lines, false);
    }

    public HomePageItem(int type, int subType, List<String> lines, Object extra) {
        this.type = type;
        this.subType = subType;
        this.lines = lines;
        this.extra = extra;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
