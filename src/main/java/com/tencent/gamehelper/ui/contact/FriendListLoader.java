/*
 * refresh reads the role, app, sns and small-group friendships from their managers, turns each
 * into pages keyed by type, and merges them into one map. It then adds a default page for each of
 * a fixed set of keys that is still missing, and stores the map. getCategories walks the order
 * from getContactOrder(role), asks the page for each listed type for its categories, and sorts
 * within each top-level group. role must be set before refresh, since its f_roleId is read first.
 */
package com.tencent.gamehelper.ui.contact;

import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.SnsFriendShipManager;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.SnsFriendShip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendListLoader extends ContactPageManager {
    @Override
    public void refresh() {
        // 精友数据
        List<RoleFriendShip> roleShips = RoleFriendShipManager.getInstance().getPersonShipByRole(role.f_roleId);
        List<AppFriendShip> appShips = AppFriendShipManager.getInstance().getAppShipByUserId(pageId);
        // sns数据
        List<SnsFriendShip> snsShips = SnsFriendShipManager.getInstance().getSnsFriendShipList(role);
        // 小队数据
        List<RoleFriendShip> smallGroupShips = RoleFriendShipManager.getInstance().getSmallGroupByRole(role.f_roleId);
        // 所有分组
        Map<Integer, ContactPage> pages = new HashMap<>();
        // 精友分组
        Map<Integer, ContactPage> rolePages = buildRoleFriendPages(roleShips);
        if (rolePages != null) {
            for (int type : rolePages.keySet()) {
                pages.put(type, rolePages.get(type));
            }
        }
        // APP好友分组
        Map<Integer, ContactPage> appPages = buildAppFriendPages(appShips);
        if (appPages != null) {
            for (int type : appPages.keySet()) {
                pages.put(type, appPages.get(type));
            }
        }
        // sns好友分组
        Map<Integer, ContactPage> snsPages = buildSnsFriendPages(snsShips);
        if (snsPages != null) {
            for (int type : snsPages.keySet()) {
                pages.put(type, snsPages.get(type));
            }
        }
        // app小队分组
        Map<Integer, ContactPage> smallGroupPages = buildRoleFriendPages(smallGroupShips);
        if (smallGroupPages != null) {
            for (int type : smallGroupPages.keySet()) {
                pages.put(type, smallGroupPages.get(type));
            }
        }

        // After these checks keys 0, 1, 2, 4, 5, 6, 8 and 10 always have a page, so getCategories
        // can find them even with no friendship data.
        if (!pages.containsKey(0)) {
            FriendParser friendParser = new FriendParser();
            applyContext(friendParser);
            pages.put(0, friendParser);
        }
        if (!pages.containsKey(4)) {
            ContactSectionItems contactSectionItems = new ContactSectionItems();
            applyContext(contactSectionItems);
            pages.put(4, contactSectionItems);
        }
        if (!pages.containsKey(5)) {
            ContactSectionItems contactSectionItems = new ContactSectionItems();
            applyContext(contactSectionItems);
            pages.put(5, contactSectionItems);
        }
        if (!pages.containsKey(6)) {
            ContactSectionItems contactSectionItems = new ContactSectionItems();
            applyContext(contactSectionItems);
            pages.put(6, contactSectionItems);
        }
        if (!pages.containsKey(8)) {
            SnsParser snsParser = new SnsParser();
            applyContext(snsParser);
            pages.put(8, snsParser);
        }
        if (!pages.containsKey(1)) {
            RecentParser recentParser = new RecentParser();
            applyContext(recentParser);
            pages.put(1, recentParser);
        }
        // 附近
        if (!pages.containsKey(2)) {
            NearbyParser nearbyParser = new NearbyParser();
            applyContext(nearbyParser);
            pages.put(2, nearbyParser);
        }
        // 赛事分组
        if (!pages.containsKey(10)) {
            MatchParser matchParser = new MatchParser();
            applyContext(matchParser);
            pages.put(10, matchParser);
        }
        // The map is built locally and assigned once, so the field never holds a half-built map.
        this.pages = pages;
    }

    @Override
    public List<ContactCategory> getCategories() {
        List<ContactCategory> categories = new ArrayList<>();
        JSONArray contactOrder = getContactOrder(role);
        int count = contactOrder.length();
        for (int i = 0; i < count; i++) {
            try {
                JSONObject jsonObject = contactOrder.getJSONObject(i);
                JSONArray order = expandCategory(jsonObject);
                List<ContactCategory> sub = new ArrayList<>();
                for (int j = 0; j < order.length(); j++) {
                    JSONObject object = order.getJSONObject(j);
                    int type = object.optInt("type");
                    // Order entries whose type has no page are skipped.
                    ContactPage page = pages.get(type);
                    if (page != null) {
                        sub.addAll(page.buildCategories(object));
                    }
                }
                // 排序
                Collections.sort(sub, categoryComparator);
                categories.addAll(sub);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return categories;
    }
}
