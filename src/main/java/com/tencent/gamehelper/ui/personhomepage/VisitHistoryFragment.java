/*
 * Shows a paged list of contacts for one user, either the followed list (visitMode 0) or the visit
 * history, with pull-to-refresh and load-more on scroll. The user, game and mode come from the
 * hosting activity's intent. requestVisitPage queues a VisitHistoryScene with lastIndex as the
 * paging cursor. On the UI thread, netListener feeds the reply's list into contactManager, updates
 * lastIndex and noMoreData, and copies the cache into items for the adapter. A SectionPosition
 * appended to items stands for the loading footer row. The loading flag keeps scroll events from
 * starting overlapping requests, and pageIndex is rolled back when a page fails or comes back
 * empty.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RemarkManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.netscene.VisitHistoryScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.ui.adapter.SectionedAdapter;
import com.tencent.gamehelper.ui.contact.ContactCache;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.utils.AlarmUtil;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.NetworkUtil;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//历史访问记录
public class VisitHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    private VisitHistoryAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;

    private ContactCache<AppContact> contactManager;
    private List<Object> items = new ArrayList<>();

    /**
     * Counts requested pages; 0 means nothing loaded yet, which decides when the empty or error
     * state is shown.
     */
    private int pageIndex;
    private long userId;

    /**
     * True from requestVisitPage until a reply arrives; it blocks scroll-triggered requests and
     * makes refreshList return early.
     */
    private boolean loading;
    /**
     * Set only by onRefresh, so the "no more records" toast can appear at most once per
     * pull-to-refresh and never before the first refresh.
     */
    private boolean endToastPending;
    private int gameId;
    /**
     * Server cursor: 0 asks for the first page, and a reply carrying lastIndex 0 marks the last
     * page.
     */
    private int lastIndex = 0;
    private boolean noMoreData = false;
    private int visitMode = 0;

    private PageStateController tipsHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.visit_history_layout, container, false);
        initViews(view);
        SkinManager.getInstance().applySkin(R.layout.visit_history_layout, view);
        return view;
    }

    private void initViews(View view) {
        // Falls back to -1 when the intent carries no userId.
        userId = getActivity().getIntent().getLongExtra("userId", -1);
        gameId = getActivity().getIntent().getIntExtra("gameId",0);
        visitMode = getActivity().getIntent().getIntExtra("followed_or_visited", 0);
        String title = visitMode == 0 ? "关注列表" : "历史访问";
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setTitle(title);
        }
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        listView = (ListView) view.findViewById(R.id.visit_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row is a SectionPosition, so the instanceof check ignores taps on it.
                Object object = items.get(position);
                if (object instanceof AppContact) {
                    AppContact appContact = (AppContact) object;
                    AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
                    // Stays empty when there is no account info, so isSelf is then false.
                    String userId = "";
                    if (info != null) {
                        userId = info.userId;
                    }
                    boolean isSelf  = TextUtils.equals(userId, appContact.f_userId + "");
                    if (isSelf) {
                        openHomePage(appContact);
                    } else {
                        openHomePage(appContact);
                    }

                }
            }
        });
        adapter = new VisitHistoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);

        contactManager = getContactManager();


        tipsHelper = new PageStateController(getActivity(), (LinearLayout) view.findViewById(R.id.tips_view), swipeRefresh);
        tipsHelper.showLoading();

        // Loads only when no page has been requested yet; a recreated view with pageIndex already
        // above 0 does not request again.
        if (pageIndex == 0) {
            pageIndex++;
            noMoreData = false;
            requestVisitPage(lastIndex);
        }
    }

    private void openHomePage(AppContact appContact) {
        HomePageActivity.startHomePage(getActivity(), appContact.f_userId);
    }

    private OnNetEndListener netListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int code, final int subCode, String arg2, final JSONObject json, Object arg4) {
            // A reply arriving after the fragment is detached is dropped because getActivity is
            // null.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Stops the pull-to-refresh spinner for both success and failure.
                        swipeRefresh.setRefreshing(false);

                        if (code == 0 && subCode == 0) {
                            tipsHelper.showContent();
                            loading = false;
                            hideLoadingFooter();
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                JSONArray list = data.optJSONArray("list");
                                // optInt yields 0 when the field is missing, so such a reply is
                                // treated as the last page.
                                lastIndex = data.optInt("lastIndex");
                                if (lastIndex == 0) {
                                    noMoreData = true;
                                }
                                if (list == null) {
                                    tipsHelper.showEmpty();
                                } else {
                                    // loading was cleared just above, so the refreshList call
                                    // below is not skipped.
                                    final int size = contactManager.parseAppContacts(pageIndex, list);
                                    loading = false;

                                    if (size == 0) {
                                        // Rolls back the page that returned nothing, e.g.
                                        // pageIndex 2 becomes 1 so the next scroll asks for page 2
                                        // again; if it reaches 0 the first page was empty.
                                        pageIndex = (pageIndex > 0) ? pageIndex - 1 : 0;
                                        hideLoadingFooter();
                                        if (pageIndex == 0) {
                                            tipsHelper.showEmpty();
                                        }
                                    } else {
                                        hideLoadingFooter();
                                        // refreshList rebuilds items from the cache, which also
                                        // drops any footer row.
                                        refreshList();
                                    }

                                    if (noMoreData) {
                                        hideLoadingFooter();
                                    }
                                }
                            }
                        } else {
                            // On failure the page counter is rolled back the same way, so the next
                            // scroll retries that page.
                            pageIndex = (pageIndex > 0) ? pageIndex - 1 : 0;
                            loading = false;
                            hideLoadingFooter();
                            // The error view with retry appears only when no page has loaded;
                            // later failures just hide the footer and keep the list.
                            if (pageIndex == 0) {
                                tipsHelper.showError(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tipsHelper.showLoading();
                                        // Retry restarts from the first page: cursor 0, pageIndex
                                        // back to 1, paging re-enabled.
                                        lastIndex = 0;
                                        pageIndex++;
                                        noMoreData = false;
                                        requestVisitPage(lastIndex);
                                    }
                                });
                            }
                        }

                    }
                });
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Checked only once scrolling stops, so the toast is not repeated during a fling.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                int totalItemCount = view.getCount();
                int lastVisibleIndex = view.getLastVisiblePosition();

                // 列表未能完全显示且已滚动到底部，并且没有更多数据时提示一次
                if (lastVisibleIndex - view.getFirstVisiblePosition() + 1 < totalItemCount
                        && lastVisibleIndex >= listView.getCount() - 1
                        && noMoreData && endToastPending) {

                    endToastPending = false;
                    hideLoadingFooter();
                    TGTToast.showToast("没有更多访问记录了", 0);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Nothing happens before the first page has filled items.
            if (items.size() > 0) {
                /**
                 * 如果列表项完全显示后还存在不可见的列表项，则加载更多的列表项。
                 */
                if (visibleItemCount < totalItemCount && !noMoreData) {
                    showLoadingFooter();
                    if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1 &&
                            !loading) {
                        loading = true;
                        // Advanced before sending, and rolled back in netListener if the page
                        // fails or is empty.
                        pageIndex++;
                        requestVisitPage(lastIndex);
                    }
                } else if (noMoreData) {
                    hideLoadingFooter();
                }
            }
        }
    };

    private void refreshList() {
        // Skipped while a request is in flight so items are not rebuilt mid-load.
        if (loading) return;
        List<AppContact> result = contactManager.getItems();
        if (result != null && result.size() > 0) {
            items.clear();
            items.addAll(contactManager.getItems());
            // Both branches notify; when the cache is empty, items keeps its old rows.
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * time is the lastIndex cursor; setting loading here covers every caller, including onRefresh
     * and retry.
     */
    private void requestVisitPage(int time) {
        loading = true;
        VisitHistoryScene scene = new VisitHistoryScene(time, userId, gameId,visitMode);
        scene.setCallback(netListener);
        NetSceneQueue.getInstance().addScene(scene);
    }

    private class VisitHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Contacts use type 0 and the footer uses type 1; any other object falls to BaseAdapter's
         * default of 0. This matches getViewTypeCount returning 2.
         */
        @Override
        public int getItemViewType(int position) {
            Object item = getItem(position);
            if (item instanceof AppContact) {
                return 0;
            } else if (item instanceof SectionedAdapter.SectionPosition) {
                return 1;
            } else {
                return super.getItemViewType(position);
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemViewType = getItemViewType(position);
            // Recycled views arrive already matched to their view type, so inflation happens only
            // for new rows.
            if (convertView == null) {
                if (itemViewType == 1) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_foot, parent, false);
                } else if (itemViewType == 0) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.visit_history_item, parent, false);
                }

            }
            if (itemViewType == 0) {
                ImageView personAvatar = (ImageView) ViewUtils.getView(convertView, R.id.visit_person_avatar);
                TextView nickName = (TextView) ViewUtils.getView(convertView, R.id.nick_name);
                ImageView sexView = (ImageView) ViewUtils.getView(convertView, R.id.sex_view);
                View nobilityView = ViewUtils.getView(convertView, R.id.nobility_view);
                ImageView nobilityLogo = (ImageView) ViewUtils.getView(convertView, R.id.nobility_logo);
                TextView nobilityLevel = (TextView) ViewUtils.getView(convertView, R.id.tv_nobilityLevel);
                TextView roleName = (TextView) ViewUtils.getView(convertView, R.id.tv_main_role_name);
                TextView server = (TextView) ViewUtils.getView(convertView, R.id.tv_server);
                TextView roleLevel = (TextView) ViewUtils.getView(convertView, R.id.tv_level);
                TextView roleOccupation = (TextView) ViewUtils.getView(convertView, R.id.tv_job);
                TextView visitTime = (TextView) ViewUtils.getView(convertView, R.id.tv_time);

                Object item = getItem(position);
                if (item instanceof AppContact) {
                    AppContact contact = (AppContact) item;
                    ImageLoader.getInstance().displayImage(contact.f_avatar, personAvatar, ImageOptions.defaultOptions);
                    nickName.setText(RemarkManager.getInstance().getRemarkByUserId(contact.f_userId, contact.f_nickname));
                    if (contact.f_sex == 1) {
                        sexView.setVisibility(View.VISIBLE);
                        sexView.setBackgroundResource(R.drawable.contact_male);
                    } else if (contact.f_sex == 2) {
                        sexView.setVisibility(View.VISIBLE);
                        sexView.setBackgroundResource(R.drawable.contact_female);
                    } else {
                        sexView.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(contact.f_mainRoleName)) {
                        roleName.setVisibility(View.VISIBLE);
                        roleName.setText(contact.f_mainRoleName);
                    } else {
                        roleName.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(contact.f_mainRoleLevel)) {
                        roleLevel.setVisibility(View.VISIBLE);
                        roleLevel.setText("Lv." + contact.f_mainRoleLevel);
                    } else {
                        roleLevel.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(contact.f_mainRoleJob)) {
                        roleOccupation.setVisibility(View.VISIBLE);
                        roleOccupation.setText(contact.f_mainRoleJob);
                    } else {
                        roleOccupation.setVisibility(View.GONE);
                    }

                    // Area and server are shown once when equal and concatenated otherwise, e.g.
                    // "A" and "B" give "AB"; if either is empty the row hides the server field.
                    String serverName = "";
                    if (!TextUtils.isEmpty(contact.f_areaName) && !TextUtils.isEmpty(contact.f_serverName)) {
                        if (TextUtils.equals(contact.f_areaName, contact.f_serverName)) {
                            serverName = contact.f_areaName;
                        } else {
                            serverName = contact.f_areaName + contact.f_serverName;
                        }

                        server.setVisibility(View.VISIBLE);
                        server.setText(serverName);
                    } else {
                        server.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(contact.f_visitTime)) {
                        visitTime.setVisibility(View.VISIBLE);
                        // f_visitTime is in seconds and is scaled to milliseconds for formatting.
                        // Rows visited today get a different background selector from older rows.
                        visitTime.setText(AlarmUtil.formatTime(JsonUtils.toLong(contact.f_visitTime) * 1000L, new SimpleDateFormat("yyyy-MM-dd")));
                        if (AlarmUtil.isToday(JsonUtils.toLong(contact.f_visitTime) * 1000L)) {
                            convertView.setBackgroundResource(R.drawable.today_visit_history_item_selector);
                        } else {
                            convertView.setBackgroundResource(R.drawable.after_today_visit_history_item_selector);
                        }
                    } else {
                        visitTime.setVisibility(View.GONE);
                    }
                    // The nobility badge shows only for gameId 20001 with a level that is neither
                    // empty nor "0".
                    if (TextUtils.equals("0",contact.f_nobilityLevel) || TextUtils.isEmpty(contact.f_nobilityLevel) || gameId != 20001) {
                        nobilityView.setVisibility(View.GONE);
                    } else {
                        nobilityView.setVisibility(View.VISIBLE);
                        nobilityLevel.setText(contact.f_nobilityLevel);
                    }
                }
            }

            return convertView;
        }
    }

    private void showLoadingFooter() {
        // No footer is added to an empty list.
        if (items == null || items.size() <= 0)
            return;
        Object item = items.get(items.size() - 1);
        // A footer is added only if the last row is not already one, so repeated onScroll calls do
        // not stack footers.
        if (!(item instanceof SectionedAdapter.SectionPosition)) {
            SectionedAdapter.SectionPosition section = new SectionedAdapter.SectionPosition();
            items.add(section);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 隐藏loading
     */
    private void hideLoadingFooter() {
        if (items == null || items.size() == 0)
            return;
        Object item = items.get(items.size() - 1);
        // Only a trailing SectionPosition is removed; contact rows are never touched here.
        if (item instanceof SectionedAdapter.SectionPosition) {
            items.remove(item);
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onRefresh() {
        // Resets all paging state and fetches the first page; pageIndex goes 0 then 1 so
        // netListener's rollback can reach 0.
        if (NetworkUtil.isNetworkAvailable(MainApplication.getAppContext())) {
            swipeRefresh.setRefreshing(true);
            endToastPending = true;
            lastIndex = 0;
            pageIndex = 0;
            noMoreData = false;
            pageIndex++;
            requestVisitPage(lastIndex);
        } else {
            // Without a network the spinner is stopped at once and no request is queued.
            swipeRefresh.setRefreshing(false);
            showToast2("网络不可用，请检查网络");
        }
    }

    public ContactCache<AppContact> getContactManager() {
        // Creates the cache on first use; the lock is the ContactCache class object, shared with
        // any other code locking on it.
        synchronized (ContactCache.class) {
            if (contactManager == null) {
                contactManager = new ContactCache<>();
            }
        }
        return contactManager;
    }
    
}
