/*
 * Defines the shared base for one contact list page: it holds the page's items, its context
 * (category, role, page id, cache) and the per-section state used when results are shown in
 * groups. Subclasses supply the loaders and the per-item search text; the search path is
 * getSearchResults, which picks one or more of searchItems, searchSubItems and searchGroupItems by
 * getSearchType, each loading a list and passing it through filterItems. The counter, counts,
 * groupedItems and groupHeaders fields form one set of section slots, indexed from 0 up to counter
 * - 1, and ContactPageManager.searchPage fills them.
 */
package com.tencent.gamehelper.ui.contact;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.OnNetEndListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class ContactPage <T extends DBItem>{

    protected ContactCategory category;
    protected Role role;
    protected ContactCache callback;
    /**
     * -1 means no page id; ContactPageManager.searchAppItems only searches sub items when this is
     * above 0, so a page that was never given an id always gets an empty sub-item search there.
     */
    protected long pageId = -1;
    /**
     * Only stored here; no method in this class reads it.
     */
    protected int selectedIndex = -1;
    /**
     * Switches getEmptyText between the search-empty and the list-empty message.
     */
    protected boolean searching;
    protected List<T> items = new ArrayList<T>();
    /**
     * Number of section slots used so far; nextCounter and resetCounter keep it in step with the
     * three sparse arrays below.
     */
    protected int counter = 0;
    protected SparseIntArray counts = new SparseIntArray();
    protected SparseArray<List<Object>> groupedItems = new SparseArray<List<Object>>();
    protected SparseArray<Object> groupHeaders = new SparseArray<Object>();
    protected boolean isSearchable(){
        return true;
    }
    protected boolean hasMoreItems(){
        return false;
    }
    public void loadPage(int beginIndex,OnNetEndListener listener){}
    /**
     * The page number is passed unchanged as loadPage's beginIndex, and loadPage does nothing here
     * unless a subclass overrides it.
     */
    public void requestPage(int page,OnNetEndListener listener){
        loadPage(page,listener);
    }
    /** The categories this page shows for one configured category entry ({"name", "id", "type"}). */
    public List<ContactCategory> buildCategories(JSONObject category){
        return parseCategories(category);
    }

    protected String getHeaderPrefix(){
        return  "";
    }
    protected int getViewType(){
        return 0;
    }
    /**
     * 0 搜索自己的列表
     * 1 搜索子列表
     * 2 先搜索自己的列表，再搜索子列表
     * 3 搜索group列表
     */
    protected int getSearchType(){
        return 0;
    }
    protected String getEmptyText(){
        int resId = searching?R.string.normal_search_contact_empty_text:R.string.normal_contact_empty_text;
        return AppInitializer.getInstance().getContext().getString(resId);
    }
    protected boolean isGrouped(){
        return false;
    }
    protected void refresh(){

    }
    protected int getCounter(){
        return counter;
    }
    /**
     * Pre-increment: the first call after resetCounter returns 1, so callers subtract one to get
     * the zero-based slot (1 becomes slot 0).
     */
    protected int nextCounter(){
        return ++counter;
    }
    protected void resetCounter(){
        counter = 0;
    }
    protected int getCount(int index){
        // SparseIntArray.get gives 0 for a slot that was never set, so an unused slot reads as an
        // empty section.
        return counts.get(index);
    }
    protected void setCount(int index,int count){
        counts.put(index,count);
    }
    protected Object getGroupItem(int index,int position){
        List<Object> objects = groupedItems.get(index);
        if (objects != null){
            // A position outside the stored list throws IndexOutOfBoundsException; only a missing
            // slot yields null.
            return objects.get(position);
        }
        return null;
    }
    protected void setGroupItems(int index,List<Object> array){
        groupedItems.put(index,array);
    }
    protected Object getGroupHeader(int index){
        return groupHeaders.get(index);
    }
    protected void setGroupHeader(int index,Object header){
        groupHeaders.put(index,header);
    }
    protected boolean hasPendingData(){
        return false;
    }
    public boolean hasMore(){
        return false;
    }
    public void setCategory(ContactCategory category) {
        this.category = category;
    }
    public Role getRole() {
        return role;
    }
    public void setRole(Role role) {
        this.role = role;
    }
    public void setCallback(ContactCache cache){
        this.callback = cache;
    }
    public long getPageId() {
        return pageId;
    }
    public void setPageId(long pageId) {
        this.pageId = pageId;
    }
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
    public void setSearching(boolean searching) {
        this.searching = searching;
    }
    /**
     * Returns null when loadItems returns null; otherwise the filtered list.
     */
    public List<Object> searchItems(String keyword){
        List<Object> ret = null;
        List<Object> objects = loadItems();

        if (objects != null){
            ret = filterItems(keyword,objects);
        }
        return ret;
    }
    public List<Object> searchSubItems(String keyword){
        List<Object> ret = null;
        List<Object> objects = loadFriendItems();
        if (objects != null){
            ret = filterItems(keyword,objects);
        }
        return ret;
    }
    public List<Object> searchGroupItems(String keyword){
        List<Object> ret = null;
        List<Object> objects = loadGroupItems();
        if (objects != null){
            ret = filterItems(keyword,objects);
        }
        return ret;
    }
    private List<Object> filterItems(String keyword,List<Object> objects){
        // keyword must not be null, since toLowerCase is called on it before any check.
        String text = keyword.toLowerCase();
        // With an empty keyword the loaded list itself is returned, not a copy, and items whose
        // search text is null stay in it.
        List<Object> ret = objects;
        if (!TextUtils.isEmpty(text)){
            List<Object> ret0 = new ArrayList<Object>();
            for (int i = 0; i < ret.size(); i++) {
                Object obj = ret.get(i);
                String content = getSearchText(obj);
                // Items with no search text are left out once a keyword is given.
                if (content != null) {
                    content = content.toLowerCase();
                    // Case-insensitive substring match: keyword "Ab" becomes "ab", search text
                    // "CAB" becomes "cab", and indexOf returns 1, so the item is kept.
                    if (content.indexOf(text) > -1){
                        ret0.add(obj);
                    }
                }
            }
            ret = ret0;
        }
        return ret;
    }

    public List<Object> getSearchResults(String keyword){
        List<Object> ret = new ArrayList<Object>();
        // 0 searches this page's own list, 1 the sub list, 2 both, 3 the group list; any other
        // value leaves the result empty.
        switch (getSearchType()){
            case 0:
            addResults(ret, searchItems(keyword));
                break;
            case 1:
                addResults(ret, searchSubItems(keyword));
                break;
            case 2:
                // Own items come first, then sub items; an object found by both searches appears
                // twice.
                addResults(ret, searchItems(keyword));
                addResults(ret, searchSubItems(keyword));
                break;
            case 3:
                addResults(ret, searchGroupItems(keyword));
                break;
            default:
                break;
        }
        return ret;
    }
    /**
     * Skipping null lists means getSearchResults never returns null, only a possibly empty list.
     */
    private static void addResults(List<Object> ret, List<Object> results){
        if (results != null){
            ret.addAll(results);
        }
    }
    public abstract String getSearchText(Object target);
    public abstract void addItem(T item);
    public abstract String toSearchKey(String keyword);
    public abstract List<Object> loadItems();
    public abstract List<ContactCategory> parseCategories(JSONObject responseJson);
    public abstract List<Object> loadFriendItems();
    public abstract List<Object> loadGroupItems();
}
