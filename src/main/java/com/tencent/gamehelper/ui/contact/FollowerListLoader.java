/*
 * Builds a single FollowParser page under key 7, passing it the manager's role, pageId and
 * callback, and collects the categories it builds. getCategories reads the map that refresh sets,
 * so refresh has to run first. Each category then gets a sex type by position: 0 for the first, 2
 * for the second, 1 for every later one.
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

public class FollowerListLoader extends ContactPageManager {
    @Override
    public void refresh() {
        Map<Integer, ContactPage> pages = new HashMap<>();

        FollowParser defaultPage = new FollowParser();
        defaultPage.setRole(role);
        defaultPage.setPageId(pageId);
        defaultPage.setCallback(callback);
        pages.put(7, defaultPage);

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
                // Each page gets the same request object with type 7.
                obj.put("type", 7);
                categories.addAll(page.buildCategories(obj));
            } catch (JSONException e) {
            }
        }
        //数据处理，设置类别信息
        int len = categories.size();
        // For example, three categories get sex types 0, 2 and 1 in that order.
        for (int i = 0; i < len; ++i) {
            ContactCategory e = categories.get(i);
            if(i == 0) {
                e.mSexType = 0;
            }else if(i == 1){
                e.mSexType = 2;
            }else{
                e.mSexType = 1;
            }

        }
        return categories;
    }
}
