package com.tencent.gamehelper.ui.contact;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.storage.OfficialAccountsStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The current game's official accounts (category type 9) in two categories: the followed ones
 * (follow button hidden) and the others (follow button shown). The page has no role
 * (FollowListLoader sets only the page id), so the accounts are its app-side rows.
 */
public class ChatParser extends ContactListPage<OfficialAccountsItem> {

    @Override
    public List<Object> loadFriendItems() {
        List<Object> ret = new ArrayList<Object>();
        GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
        if (game == null) {
            return ret;
        }
        boolean followed = category == null || category.mFollowType == 0;
        for (OfficialAccountsItem item : OfficialAccountsStorage.getInstance().getSelectItemList(
                "f_gameId = ?", new String[]{game.f_gameId + ""})) {
            if ((item.f_follow != 0) == followed) {
                ret.add(item);
            }
        }
        return ret;
    }

    @Override
    public List<ContactCategory> parseCategories(JSONObject entry) {
        List<ContactCategory> ret = new ArrayList<ContactCategory>();
        ret.add(new ContactCategory("已关注", ContactCategory.TYPE_OFFICIAL));
        ret.add(new ContactCategory("推荐", ContactCategory.TYPE_OFFICIAL));
        return ret;
    }
}
