package com.tencent.gamehelper.ui.rolecard;

/**
 * Hears which role a card's role list or pager picked.
 */
public interface RoleCardListener {
    void onRoleSelected(Object item, int position);
}
