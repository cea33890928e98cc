/*
 * A row's view with its list position, -1 until set, and selection flag.
 */
package com.tencent.gamehelper.ui.personhomepage.data;

import android.view.View;

public class ItemHolder {
    public View view;
    public int position = -1;
    public boolean selected = false;
}
