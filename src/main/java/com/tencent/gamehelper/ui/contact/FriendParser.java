package com.tencent.gamehelper.ui.contact;

import com.tencent.gamehelper.model.RoleFriendShip;

import java.util.List;

/** The role's game friends (category type 0). */
public class FriendParser extends ContactListPage<RoleFriendShip> {
    @Override
    public List<Object> loadItems() {
        return loadContacts();
    }
}
