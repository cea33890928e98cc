/*
 * Builds a single ChatParser page under key 9, set up with the manager's pageId and sortType, then
 * asks it for categories and marks them with a follow type. getCategories reads the map that
 * refresh sets, so refresh has to run first. The first category gets follow type 0 and every later
 * one gets 1.
 */
package com.tencent.gamehelper.ui.contact;

import com.tencent.gamehelper.model.ContactCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowListLoader extends ContactPageManager {
    @Override
    public void refresh() {
        Map<Integer, ContactPage> pages = new HashMap<>();

        ChatParser defaultPage = new ChatParser();
        defaultPage.setPageId(pageId);
        defaultPage.setSelectedIndex(sortType);
        pages.put(9, defaultPage);

        this.pages = pages;
    }

    @Override
    public List<ContactCategory> getCategories() {
        List<ContactCategory> categories = new ArrayList<>();
        Set<Integer> keys = pages.keySet();
        for (int key : keys) {
            try {
                ContactPage page = pages.get(key);
                JSONObject obj = new JSONObject();
                // Each page gets the same request object with type 9, whatever its key.
                obj.put("type", 9);
                categories.addAll(page.buildCategories(obj));
            } catch (JSONException e) {
            }
        }
        //数据处理，设置类别信息
        int len = categories.size();
        // Follow type goes by position, e.g. three categories get 0, 1, 1.
        for (int i = 0; i < len; ++i) {
            ContactCategory e = categories.get(i);
            if(i == 0) {
                e.mFollowType = 0;
            }else{
                e.mFollowType = 1;
            }

        }
        return categories;
    }
}
