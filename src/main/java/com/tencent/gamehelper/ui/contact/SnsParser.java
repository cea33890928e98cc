package com.tencent.gamehelper.ui.contact;

import com.tencent.gamehelper.model.SnsFriendShip;

import java.util.List;

/** The role's platform (QQ/WeChat) friends who play the game (category type 8). */
public class SnsParser extends ContactListPage<SnsFriendShip> {
    @Override
    public List<Object> loadItems() {
        return loadContacts();
    }
}
