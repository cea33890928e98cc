/*
 * Builds contact pages from friendship records and decides which contact categories appear and in
 * what order. Each friendship is mapped to a page type number by getFriendShipType, createPage
 * turns that number into a page subclass, and the build methods group the records into one page
 * per type, stamping each page with the manager's role, page id and cache through applyContext.
 * The category order comes from the role's stored JSON or, if that is missing or unreadable, from
 * a built-in default; expandCategory turns one configured entry into typed copies. searchPage
 * routes a keyword to a page's own or sub-item search and, for search type 2, writes the results
 * into the page's section slots.
 */
package com.tencent.gamehelper.ui.contact;

import android.text.TextUtils;

import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.SnsFriendShip;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ContactPageManager {

    protected Role role;
    protected ContactCache callback;
    protected long pageId;
    protected int sortType;
    /**
     * Keyed by page type number, the same numbers createPage switches on.
     */
    protected Map<Integer,ContactPage> pages = new HashMap<Integer,ContactPage>();
    /**
     * Sorts categories by ascending order value; equal orders compare as 0, so a stable sort keeps
     * their input order.
     */
    protected Comparator<ContactCategory> categoryComparator = new Comparator<ContactCategory>() {
        @Override
        public int compare(ContactCategory lhs, ContactCategory rhs) {
            int ret = 0;
            if (lhs.order < rhs.order){
                ret = -1;
            }
            else if (lhs.order == rhs.order){
                ret = 0;
            }
            else if (lhs.order > rhs.order){
                ret = 1;
            }
            return ret;
        }
    };
    public Map<Integer, ContactPage> getPages(){
        return pages;
    }
    public void setRole(Role role) {
        this.role = role;
    }
    public void setPageId(long pageId) {
        this.pageId = pageId;
    }
    public void setSortType(int sortType) {
        this.sortType = sortType;
    }
    public void setCallback(ContactCache cache){
        this.callback = cache;
    }
    public ContactCache getCallback(){
        return callback;
    }
    /**
     * Maps a friendship record and its type to a page type, or -1 when nothing matches. Example: a
     * RoleFriendShip with type 4 gives 5, which createPage turns into a ContactSectionItems page;
     * an AppFriendShip with type 1 also gives 5.
     */
    public int getFriendShipType(Object data,int type){
        int ret = -1;
        if (data instanceof RoleFriendShip){
            switch (type){
                case 0:
                    ret = 0;
                    break;
                case 1:
                    ret = 1;
                    break;
                case 2:
                    ret = 2;
                    break;
                case 4:
                    ret = 5;
                    break;
                case 7:
                    ret = 10;
                    break;
                case 9:
                // Four role friendship types (3, 9, 11, 14) all land on page type 3.
                case 3:
                case 14:
                case 11:
                    ret = 3;
                    break;
                case 5:
                    ret = 6;
                    break;
                default:
                    break;
            }
        }
        else if (data instanceof AppFriendShip){
            switch (type){
                case 0:
                    ret = 4;
                    break;
                case 1:
                    ret = 5;
                    break;
                case 2:
                    ret = 6;
                    break;
                default:
                    break;
            }
        }
        else if (data instanceof SnsFriendShip){
            // The type argument is not read for SNS friendships; they always map to 8.
            ret = 8;
        }
        return ret;
    }
    /**
     * Page types 2 and 3 share NearbyParser and 4 to 6 share ContactSectionItems; 9, -1 and any
     * other value give null, and the build methods then drop those records.
     */
    public ContactPage createPage(int type){
        ContactPage cp = null;
        switch (type){
            case 0:
                cp = new FriendParser();
                break;
            case 1:
                cp = new RecentParser();
                break;
            case 2:
            case 3:
                cp = new NearbyParser();
                break;
            case 4:
            case 5:
            case 6:
                cp = new ContactSectionItems();
                break;
            case 7:
                cp = new FollowParser();
                break;
            case 8:
                cp = new SnsParser();
                break;
            case 10:
                cp = new MatchParser();
                break;
            default:
                break;
        }
        return cp;
    }
    /**
     * A null list gives an empty map. A page is created the first time its type is seen and reused
     * for later records of that type, so records keep their list order within each page.
     */
    public Map<Integer,ContactPage> buildRoleFriendPages(List<RoleFriendShip> list){
        Map<Integer,ContactPage> ret = new HashMap<Integer,ContactPage>();
        if (list != null){
            for (RoleFriendShip friend : list) {
                int type = getFriendShipType(friend,friend.f_type);
                ContactPage cp = ret.get(type);
                if (cp == null){
                    cp = createPage(type);
                    if (cp != null){
                        ret.put(type,cp);
                    }
                }
                if (cp != null){
                    // Re-applied for every record; it only copies the manager's current role, page
                    // id and cache, so repeating it gives the same values.
                    applyContext(cp);
                    cp.addItem(friend);
                }
            }
        }
        return ret;
    }
    public Map<Integer,ContactPage> buildSnsFriendPages(List<SnsFriendShip> list){
        Map<Integer,ContactPage> ret = new HashMap<Integer,ContactPage>();
        if (list != null){
            for (SnsFriendShip friend : list) {
                // The 0 is ignored, because getFriendShipType does not look at the type for SNS
                // records.
                int type = getFriendShipType(friend,0);
                ContactPage cp = ret.get(type);
                if (cp == null){
                    cp = createPage(type);
                    if (cp != null){
                        ret.put(type,cp);
                    }
                }
                if (cp != null){
                    applyContext(cp);
                    cp.addItem(friend);
                }
            }
        }
        return ret;
    }
    /**
     * Pages built before a later setRole, setPageId or setCallback keep the old values until this
     * is called on them again.
     */
    public void applyContext(ContactPage cp){
        if (cp != null){
            cp.setRole(role);
            cp.setPageId(pageId);
            cp.setCallback(callback);
        }
    }
    public Map<Integer,ContactPage> buildAppFriendPages(List<AppFriendShip> list){
        Map<Integer,ContactPage> ret = new HashMap<Integer,ContactPage>();
        if (list != null){
            for (AppFriendShip friend : list) {
                int type = getFriendShipType(friend,friend.f_type);
                ContactPage cp = ret.get(type);
                if (cp == null){
                    cp = createPage(type);
                    if (cp != null){
                        ret.put(type,cp);
                    }
                }
                if (cp != null){
                    cp.addItem(friend);
                    applyContext(cp);
                }
            }
        }
        return ret;
    }
    public abstract List<ContactCategory> getCategories();
    public abstract void refresh();
    /**
     * Never returns null: a null role, or any exception while parsing f_contactOrder, falls back
     * to the built-in default order.
     */
    public static JSONArray getContactOrder(Role role){
        JSONArray array = null;
        try {
            if (role != null){
                array = new JSONArray(role.f_contactOrder);
            }
            else {
                array = defaultContactOrder();
            }
        }
        catch (Exception e){
            array = defaultContactOrder();
        }
        return array;
    }
    /**
     * Entries that are not JSON objects are skipped; the scan stops at the first entry whose id is
     * "friends".
     */
    public static boolean hasFriendsCategory(Role role){
        JSONArray array = ContactPageManager.getContactOrder(role);
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = array.getJSONObject(i);
                String id = obj.optString("id");
                if (TextUtils.equals(id, "friends")){
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    public static boolean hasSnsFriendsCategory(Role role){
        JSONArray array = ContactPageManager.getContactOrder(role);
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = array.getJSONObject(i);
                String id = obj.optString("id");
                if (TextUtils.equals(id, "snsFriends")){
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * Six entries, each with only a name and an id and no type; "snsFriends" is not among them, so
     * hasSnsFriendsCategory is false whenever the default is used.
     */
    public static JSONArray defaultContactOrder(){
        JSONArray array = new JSONArray();
        try{
            JSONObject obj = new JSONObject();
            obj.put("name","助手好友");
            obj.put("id","appFriends");
            array.put(obj);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try{
            JSONObject obj = new JSONObject();
            obj.put("name","游戏好友");
            obj.put("id","friends");
            array.put(obj);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try{
            JSONObject obj = new JSONObject();
            obj.put("name","群组");
            obj.put("id","groupIds");
            array.put(obj);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try{
            JSONObject obj = new JSONObject();
            obj.put("name","陌生人");
            obj.put("id","appStrangers");
            array.put(obj);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try{
            JSONObject obj = new JSONObject();
            obj.put("name","黑名单");
            obj.put("id","appBlacklist");
            array.put(obj);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try{
            JSONObject obj = new JSONObject();
            obj.put("name","附近的人");
            obj.put("id","appNearby");
            array.put(obj);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return array;
    }
    /**
     * An id that is missing or matches none of the cases gives an empty array; most ids give one
     * copy carrying a type.
     */
    public JSONArray expandCategory(JSONObject category){
        JSONArray array = new JSONArray();
        String id = category.optString("id");
        try {
            if (TextUtils.equals(id,"appFriends")){
                array.put(copyJson(category).put("type",4));
            }
            else if (TextUtils.equals(id,"friends")){
                array.put(copyJson(category).put("type",0));
            }
            else if (TextUtils.equals(id,"groupType_1000")){
                array.put(copyJson(category).put("type",10));
            }
            else if (id != null && id.contains("groupId_")){
                array.put(copyJson(category).put("type",1));
                array.put(copyJson(category).put("type",2));
            }
            else if (TextUtils.equals(id,"appStrangers")){
                array.put(copyJson(category).put("type",5));
            }
            else if (TextUtils.equals(id,"appBlacklist")){
                array.put(copyJson(category).put("type",6));
            }
            else if (TextUtils.equals(id,"appNearby")){
                array.put(copyJson(category).put("type",7));
            }
            else if (TextUtils.equals(id,"snsFriends")){
                array.put(copyJson(category).put("type",8));
            }
            else if (TextUtils.equals(id,"offAccs")){
                array.put(copyJson(category).put("type",9));
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return array;
    }
    /**
     * Shallow copy: values are shared, but each copy is its own object, so putting "type" on it
     * leaves the source entry and the other copy unchanged.
     */
    private JSONObject copyJson(JSONObject json){
        JSONObject ret = new JSONObject();
        Iterator<String> it = json.keys();
        while (it.hasNext()){
            String key = it.next();
            try {
                ret.put(key,json.opt(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    /**
     * Keeps the input order and only keeps a category if the map has a page for its type and that
     * page reports itself searchable.
     */
    public List<ContactCategory> filterVisibleCategories(Map<Integer, ContactPage> map,List<ContactCategory> list){
        List<ContactCategory> ret = new ArrayList<ContactCategory>();
        for (ContactCategory c : list) {
            if (map.containsKey(c.type) && map.get(c.type).isSearchable()){
                ret.add(c);
            }
        }
        return ret;
    }
    /**
     * Types 0 and 1 return the page's results directly; type 2 returns an empty list and puts its
     * results into the page's section slots; other types return an empty list.
     */
    public List<Object> searchPage(ContactPage page,ContactCategory category,String keyword){
        List<Object> ret = new ArrayList<Object>();
        switch (page.getSearchType()){
            case 0:
                ret = searchRoleItems(page,keyword);
                break;
            case 1:
                ret = searchAppItems(page,keyword);
                break;
            case 2:
                // Restarts the slot numbering so this search's sections begin at slot 0.
                page.resetCounter();
                List<Object> arr = searchAppItems(page,keyword);
                ContactSectionItems.SectionItem section0 = new ContactSectionItems.SectionItem();
                section0.type = category.type;
                if (arr != null && arr.size() > 0){
                    section0.title = "助手" + page.getHeaderPrefix();
                    // Example: 3 app results go to slot 0 with count 3; 2 role results then go to
                    // slot 1. If there are no app results, the role results take slot 0.
                    int index = page.nextCounter() - 1;
                    page.setGroupHeader(index,section0);
                    page.setCount(index,arr.size());
                    page.setGroupItems(index,arr);
                }
                ContactSectionItems.SectionItem section = new ContactSectionItems.SectionItem();
                section.type = category.type;
                List<Object> arr0 = searchRoleItems(page,keyword);
                if (arr0 != null && arr0.size() > 0){
                    section.title = "角色" + page.getHeaderPrefix();
                    int index = page.nextCounter() - 1;
                    page.setGroupHeader(index,section);
                    page.setCount(index,arr0.size());
                    page.setGroupItems(index,arr0);
                }
                break;
            default:
                break;
        }
        return ret;
    }
    /**
     * Without a role this returns an empty list; with one it may still return null when the page's
     * loader returns null.
     */
    private List<Object> searchRoleItems(ContactPage page,String keyword){
        List<Object> ret = new ArrayList<Object>();
        if (page.getRole() != null){
            ret = page.searchItems(keyword);
        }
        return ret;
    }
    private List<Object> searchAppItems(ContactPage page,String keyword){
        List<Object> ret = new ArrayList<Object>();
        // Sub items are only searched for a positive page id; ContactPage starts at -1.
        if (page.getPageId() > 0){
            ret = page.searchSubItems(keyword);
        }
        return ret;
    }
}
