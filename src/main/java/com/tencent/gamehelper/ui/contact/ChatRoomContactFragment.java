/*
 * Shows chat-room contacts as two lists: categories on the left and a pinned-header target list on
 * the right. Both are fed by a ChatRoomListLoader whose pages are keyed by category type. A
 * category click, an account or friendship event, or refreshData resets state and runs
 * updateCategory, which sets up the join header and then either requests page 1 through loadPage
 * or re-adds the page's cached results. Replies return through dataListener, are checked on the UI
 * thread against the current role and selection, and are applied by handleOnlineData, which
 * updates the paging flags. Scrolling to the last row requests the next page, with a sentinel
 * footer item marking the loading row.
 */
package com.tencent.gamehelper.ui.contact;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.ui.adapter.SectionedAdapter;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.utils.AccountUtil;
import com.tencent.gamehelper.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天群联系人页面。
 */
public class ChatRoomContactFragment extends BaseContactFragment implements View.OnClickListener, EventListener {

    private View contentView;
    private View emptyView;
    //分类列表
    private ListView categoryList;
    //联系人列表
    private PinnedHeaderListView targetList;
    private View groupHeader;
    //当前页的索引
    private int pageIndex;
    //已加载到没有数据
    private boolean noMore;
    /**
     * True while a page request is outstanding; the scroll listener starts no new request while it
     * is set, and it is cleared at the end of handleOnlineData.
     */
    private boolean loading;
    /**
     * Created per view in registerEvents and released in onDestroyView, so event callbacks are
     * tied to the view's lifetime.
     */
    private EventCenter2 eventManager;
    private View emptyViewFrame;
    private TextView emptyText;

    /**
     * The loader and its ContactCache callback are created in the constructor, before any view
     * exists, so pageManager is ready when registerEvents first calls refresh.
     */
    public ChatRoomContactFragment() {
        super();
        loading = false;
        noMore = false;
        pageManager = new ChatRoomListLoader();
        pageManager.setCallback(new ContactCache());
    }

    /**
     * The handler stored here later receives message 10001 from dataListener and from refreshData.
     */
    public static ChatRoomContactFragment newInstance(Handler handler, String str) {
        ChatRoomContactFragment fragment = new ChatRoomContactFragment();
        fragment.setHandlerAndKey(handler, str);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        registerEvents();
    }

    @SuppressLint("NewApi")
    private void initViews(View view) {
        contentView = view.findViewById(R.id.content_view);
        emptyView = view.findViewById(R.id.empty_view);
        categoryList = (ListView) view.findViewById(R.id.contact_category_list);
        categoryList.setAdapter(categoryAdapter);
        targetList = (PinnedHeaderListView) view.findViewById(R.id.contact_target_single_list);
        targetList.setAdapter(targetAdapter);
        emptyViewFrame = view.findViewById(R.id.contact_empty_view_frame);
        emptyText = (TextView) view.findViewById(R.id.contact_empty_view);
        if (getView() != null) {
            SkinManager.getInstance().applySkin(R.layout.contact_list_layout, getView());
        }
        // The frame becomes the target list's empty view, so it shows whenever the adapter is
        // empty; emptyText inside it is filled per category in updateCategory.
        targetList.setEmptyView(emptyViewFrame);
        groupHeader = view.findViewById(R.id.contact_group_header);
        groupHeader.findViewById(R.id.contact_target_item_set_join).setOnClickListener(this);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks before any categories are loaded are ignored, since the code below
                // indexes categories by position.
                if (categories.size() == 0) {
                    return;
                }
                // Resetting pageIndex to 0 makes updateCategory start over with a page-1 request
                // instead of re-adding cached results.
                pageIndex = 0;
                selectedIndex = position;
                categoryAdapter.notifyDataSetChanged();
                targetAdapter.notifyDataSetChanged();
                ContactCategory category = categories.get(selectedIndex);
                pageManager.getPages().get(category.type).setCategory(category);
                if (pageManager.getPages().get(category.type).isGrouped()) {
                    pageManager.getPages().get(category.type).refresh();
                }
                updateCategory();
            }
        });
        targetList.setOnPinnedItemClickListener(new PinnedHeaderListView.PinnedHeaderClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                int positionForView = parent.getPositionForView(view);
                handleItemClick(targetAdapter.getItemAt(section, position, positionForView));
            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
            }
        });
        // setOverScrollMode exists from API level 9, which is why the call is guarded here and the
        // method suppresses the NewApi lint check.
        if (Build.VERSION.SDK_INT >= 9) {
            categoryList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            targetList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    private void registerEvents() {
        eventManager = new EventCenter2();
        eventManager.register(EventId.ON_ACCOUNT_SWITCH, this);
        eventManager.register(EventId.ON_STG_ROLEFRIENDSHIP_ADD, this);
        eventManager.register(EventId.ON_STG_ROLEFRIENDSHIP_MOD, this);
        eventManager.register(EventId.ON_STG_ROLEFRIENDSHIP_DEL, this);

        eventManager.register(EventId.ON_STG_CONTACT_MOD, this);
        // If categories already hold entries, e.g. after the view was recreated, refresh keeps
        // selectedIndex and pageIndex; otherwise it selects the first category.
        if (categories.size() > 0) {
            refresh(false);
        } else {
            refresh(true);
        }
    }

    /**
     * 初始化数据
     */
    public void refresh(boolean refreshIndex) {
        // The role is passed to the loader before the null check, so the loader also sees a null
        // role; with no role, both lists are emptied and no request is sent.
        Role role = AccountMgr.getInstance().getCurrentRole();
        pageManager.setRole(role);
        if (role == null) {
            categories.clear();
            listItems.clear();
            categoryAdapter.notifyDataSetChanged();
            targetAdapter.notifyDataSetChanged();
        } else {
            this.showContacts(role, refreshIndex);
        }
    }

    /**
     * 显示联系人。
     * @param role
     * @param selectFirst 是否定位到第一个联系人，false为不定位。
     */
    private void showContacts(Role role, boolean selectFirst) {
        // The loader rebuilds its pages first, then getCategories supplies the category list that
        // replaces the field. That list can be null, which the branch below handles.
        pageManager.refresh();
        categories = pageManager.getCategories();
        if (categories != null && categories.size() > 0) {
            contentView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // With selectFirst false, selectedIndex and pageIndex keep their values. listItems is
            // cleared either way, so with a nonzero pageIndex updateCategory rebuilds the rows
            // from the page's cached results instead of requesting page 1.
            if (selectFirst) {
                selectedIndex = 0;
                pageIndex = 0;
            }
            listItems.clear();
            refreshCategory();
        } else {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            TextView tv = (TextView) emptyView.findViewById(R.id.text);
            tv.setText("该列表没有联系人数据");
            // A null list from the loader is replaced by an empty one, so the later size() checks
            // in the click, scroll and refreshData handlers still work.
            if (categories == null) {
                categories = new ArrayList<>();
            }
            categories.clear();
            listItems.clear();
            categoryAdapter.notifyDataSetChanged();
            targetAdapter.notifyDataSetChanged();
        }
    }

    private void refreshCategory() {
        // An index left out of range by a shrunk category list, e.g. 5 when only 3 categories
        // remain, falls back to 0 before updateCategory reads categories.get(selectedIndex).
        if (selectedIndex < 0 || selectedIndex >= categories.size()) {
            selectedIndex = 0;
        }
        categoryAdapter.notifyDataSetChanged();
        updateCategory();
    }

    /**
     * This requires a non-empty categories list and a valid selectedIndex, since it reads
     * categories.get(selectedIndex) without checking.
     */
    private void updateCategory() {
        Map<Integer, ContactPage> pages = pageManager.getPages();
        ContactCategory category = categories.get(selectedIndex);
        pages.get(category.type).setCategory(category);
        emptyText.setText(pages.get(category.type).getEmptyText());
        // The header and its join button are hidden only when the current role's friendship with
        // the category contact has f_type 14. A missing contact, role or friendship leaves them
        // visible.
        boolean isMySelf = false;
        if (category.con != null) {
            Role currentRole = AccountMgr.getInstance().getCurrentRole();
            if (currentRole != null) {
                RoleFriendShip fs = RoleFriendShipManager.getInstance().getShipByRoleContact(currentRole.f_roleId, category.con.f_roleId);
                if (fs != null && fs.f_type == 14) {
                    isMySelf = true;
                }
            }
        }
        if (isMySelf) {
            groupHeader.setVisibility(View.GONE);
            groupHeader.findViewById(R.id.contact_target_item_set_join).setVisibility(View.GONE);
        } else {
            groupHeader.setVisibility(View.VISIBLE);
            groupHeader.findViewById(R.id.contact_target_item_set_join).setVisibility(View.VISIBLE);
        }
        // The scroll listener is installed here rather than in initViews, so load-more paging
        // begins only after a category has been shown.
        targetList.setOnScrollListener(scrollListener);
        // A pageIndex of 0 means a fresh start: it becomes 1, noMore is reset and page 1 is
        // requested. A footer is added only when no rows exist yet.
        if (pageIndex == 0) {
            pageIndex = pageIndex + 1;
            noMore = false;
            if (listItems.size() <= 0) {
                addLoadingFooter();
            }
            loading = true;
            loadPage(pageIndex);
        } else {
            // For a nonzero pageIndex, no request is sent; the page's results for an empty search
            // are appended, which after showContacts' clear restores the rows already loaded.
            List items = pages.get(category.type).getSearchResults("");
            listItems.addAll(items);
        }
        targetList.setPinHeaders(false);
        targetAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed before the view is torn down, because the refresh path that events
        // trigger touches this view's widgets.
        eventManager.unregisterAll();
        super.onDestroyView();
    }

    @Override
    public void eventProc(EventId event, Object data) {
        switch (event) {
            // Each case posts its refresh to the UI thread because the refresh path touches views,
            // and it checks getActivity() because the fragment may be detached. An account switch
            // reselects the first category, while friendship and contact changes keep the current
            // selection.
            case ON_ACCOUNT_SWITCH:
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh(true);
                        }
                    });
                }
                break;
            case ON_STG_ROLEFRIENDSHIP_ADD:
            case ON_STG_ROLEFRIENDSHIP_MOD:
            case ON_STG_ROLEFRIENDSHIP_DEL:
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh(false);
                        }
                    });
                }
                break;
            case ON_STG_CONTACT_MOD:
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh(false);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * The selected category is applied to its page again before requesting, because pages are
     * shared by category type and another category of the same type may have been set on it.
     */
    private void loadPage(int page) {
        ContactCategory category = categories.get(selectedIndex);
        Map<Integer, ContactPage> pages = pageManager.getPages();
        pages.get(category.type).setCategory(category);
        pages.get(category.type).requestPage(page, dataListener);
    }

    private OnNetEndListener dataListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(int type, int errCode, String errMsg, final JSONObject data, final Object contexts) {
            // The handler receives 10001 for every reply, including failed and stale ones, before
            // any of the checks below.
            handler.sendEmptyMessage(10001);

            // Replies with a nonzero type or errCode are dropped without touching the list.
            if (type != 0) {
                return;
            }
            if (errCode != 0) {
                return;
            }

            if (getActivity() == null) {
                return;
            }

            // The checks run on the UI thread because selectedIndex and categories may have
            // changed since the request was sent.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Role currentRole = AccountMgr.getInstance().getCurrentRole();
                    if (selectedIndex >= categories.size()) {
                        return;
                    }
                    if (currentRole == null) {
                        return;
                    }
                    ContactCategory category = categories.get(selectedIndex);
                    if (null == category.con) {
                        return;
                    }
                    RoleFriendShip rfs = RoleFriendShipManager.getInstance().getShipByRoleContact(currentRole, category.con.f_roleId);
                    if (null == rfs) {
                        return;
                    }

                    // The request context is the friendship the page was requested for. The reply
                    // is applied only if both of its role ids match the friendship of the
                    // currently selected contact, so replies for a previously selected room are
                    // ignored.
                    RoleFriendShip fs = (RoleFriendShip) contexts;
                    if (rfs.f_roleId != fs.f_roleId || rfs.f_belongToRoleId != fs.f_belongToRoleId) {
                        return;
                    }

                    if (pageManager.getCallback() == null) {
                        return;
                    }
                    handleOnlineData(data, fs, category);
                }
            });
        }
    };

    private void handleOnlineData(JSONObject data, RoleFriendShip fs, ContactCategory category) {
        if (data == null) {
            return;
        }

        if (fs == null) {
            return;
        }

        if (category == null) {
            return;
        }
        JSONObject contentObj = data.optJSONObject("data");
        if (contentObj == null) {
            return;
        }
        // The tip defaults to the count followed by a fixed suffix, e.g. 12 gives "12人在线". If
        // onlineNumStr is present, it replaces the default.
        int onlineCount = contentObj.optInt("onlineNum");
        String tipContent = onlineCount + "人在线";
        if (contentObj.has("onlineNumStr")) {
            tipContent = contentObj.optString("onlineNumStr");
        }
        int pageCount = contentObj.optInt("pageCount");
        boolean hasMore = contentObj.optBoolean("hasMore");
        JSONArray list = contentObj.optJSONArray("list");
        // A missing list is treated as empty, so parseContacts still runs and can report a zero
        // result.
        if (list == null) {
            list = new JSONArray();
        }
        boolean isAddGroup = fs.f_type == 14;
        pageManager.getCallback().setOwner(fs.f_roleId, fs.f_belongToRoleId);
        Contact cat = ContactManager.getInstance().getContact(category.con.f_roleId);
        // The tip text is stored on the cached room contact and written back through
        // ContactStorage. The boolean argument follows the same f_type 14 test as isAddGroup.
        if (cat != null) {
            cat.f_friendGroupCountStr = tipContent;
            if (fs.f_type == 14) {
                ContactStorage.getInstance().update(cat, true);
            } else {
                ContactStorage.getInstance().update(cat, false);
            }
        }
        int result = pageManager.getCallback().parseContacts(pageIndex, list, isAddGroup);

        // A zero result rolls pageIndex back one step. An empty page 3 returns it to 2 and only
        // removes the footer, while an empty page 1 returns it to 0, clears the list and returns
        // before loading or noMore are updated.
        if (result == 0) {
            pageIndex = (pageIndex > 0) ? pageIndex - 1 : 0;
            if (pageIndex == 0) {
                listItems.clear();
                targetAdapter.notifyDataSetChanged();
                return;
            } else {
                removeLoadingFooter();
            }
        } else {
            // A nonzero result calls refresh(false), which clears listItems and, because pageIndex
            // is nonzero, rebuilds them from the page's cached search results.
            refresh(false);
        }
        // Rooms with f_type 14 use the server's hasMore flag. Other rooms compare pageCount with
        // the page just loaded, e.g. pageCount 3 and pageIndex 3 set noMore.
        if (isAddGroup) {
            noMore = hasMore == false;
        } else {
            noMore = pageCount <= pageIndex;
        }
        loading = false;
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (categories == null) {
                return;
            }
            if (categories.size() <= 0) {
                return;
            }
            // Nothing is paged while the list is empty, because the first page is requested from
            // updateCategory.
            if (listItems.size() <= 0) {
                return;
            }
            // Once noMore is set, each scroll callback removes the footer and requests nothing
            // further.
            if (noMore) {
                removeLoadingFooter();
                return;
            }
            if (listItems != null && listItems.size() > 0) {
                addLoadingFooter();
            }
            // A request starts only when the last adapter row is visible and no request is
            // pending. loading is set before loadPage so repeated onScroll calls do not stack
            // requests.
            if (targetList.getLastVisiblePosition() == targetList.getAdapter().getCount() - 1 && !loading) {
                loading = true;
                pageIndex = pageIndex + 1;
                loadPage(pageIndex);
            }
        }
    };

    /**
     * The footer is a SectionPosition with value -1 appended to listItems. If one already sits at
     * the end, the call does nothing, so repeated calls add at most one.
     */
    public void addLoadingFooter() {
        if (listItems == null) {
            listItems = new ArrayList<>();
        }
        if (listItems.size() > 0) {

            Object obj = listItems.get(listItems.size() - 1);
            if (obj instanceof SectionedAdapter.SectionPosition && ((SectionedAdapter.SectionPosition) obj).value == -1) {
                return;
            }
        }
        SectionedAdapter.SectionPosition sp = new SectionedAdapter.SectionPosition();
        sp.value = -1;
        listItems.add(sp);

        targetAdapter.notifyDataSetChanged();
    }

    /**
     * Only a footer in the last slot is removed; a -1 item anywhere else stays in place.
     */
    public void removeLoadingFooter() {
        if (listItems == null) {
            return;
        }
        if (listItems.size() == 0) {
            return;
        }
        Object obj = listItems.get(listItems.size() - 1);
        if (obj instanceof SectionedAdapter.SectionPosition) {
            SectionedAdapter.SectionPosition sp = (SectionedAdapter.SectionPosition) obj;
            if (sp.value == -1) {
                listItems.remove(sp);
                targetAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_target_item_set_join:
                if (categories.size() == 0) {
                    return;
                }
                AccountUtil.setViewEnabled(v, false);

                Contact obj = categories.get(selectedIndex).con;
                // The chat starts only when the selected category has a contact and a role is
                // logged in. The friendship passed to startChat may be null if none is found.
                if (obj != null && AccountMgr.getInstance().getCurrentRole() != null) {
                    Contact contact = obj;
                    RoleFriendShip fs = RoleFriendShipManager.getInstance().getShipByRoleContact(AccountMgr.getInstance().getCurrentRole().f_roleId, contact.f_roleId);
                    ChatActivity.startChat(getActivity(), AccountMgr.getInstance().getCurrentRole().f_roleId, contact.f_roleId, "", fs, null);

                }

                break;
            default:
                break;
        }
    }

    @Override
    public void refreshData() {
        // With categories loaded, only a category that has a contact restarts from page 1. With no
        // categories, the handler is sent 10001 directly, as dataListener does for every reply.
        if (categories != null && categories.size() > 0) {
            ContactCategory category = categories.get(selectedIndex);
            if (category.con != null) {
                pageIndex = 0;
                updateCategory();
            }
        } else {
            handler.sendEmptyMessage(10001);
        }
    }

    @Override
    public ListView getLeftListView() {
        return categoryList;
    }

    @Override
    public ListView getRightListView() {
        return targetList;
    }

    /**
     * 根据roleId选择相应的分类。
     * @param roleId
     * @return
     */
    @Override
    public boolean selectRoleById(long roleId) {
        // This local shadows the selectedIndex field, which changes only through performItemClick
        // running the category click listener. Type 0 categories and those without a contact are
        // skipped, and the first matching f_roleId wins.
        int selectedIndex = -1;
        for (int i = 0; i < categories.size(); i ++) {
            ContactCategory category = categories.get(i);
            if (category.type == 0) {
                continue;
            }
            if (category.con == null) {
                continue;
            }
            if (roleId == category.con.f_roleId) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex >= 0) {
            // A fresh item view is built from the adapter just to pass to performItemClick, which
            // fires the same listener as a user tap.
            View view = categoryList.getAdapter().getView(selectedIndex, null, null);
            categoryList.performItemClick(view, selectedIndex, categoryList.getAdapter().getItemId(selectedIndex));
            return true;
        }
        return false;
    }

}
