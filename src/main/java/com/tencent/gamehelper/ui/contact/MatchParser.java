package com.tencent.gamehelper.ui.contact;

import com.tencent.gamehelper.model.RoleFriendShip;

import java.util.List;

/** The group chats the role made (category type 10); a row opens the group's chat. */
public class MatchParser extends ContactListPage<RoleFriendShip> {
    @Override
    public List<Object> loadItems() {
        return loadContacts();
    }
}
