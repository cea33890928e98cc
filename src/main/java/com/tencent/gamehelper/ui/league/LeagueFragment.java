/*
 * Top-level league page. It takes a LeagueItem either from the LeagueActivity intent or from a
 * JSON argument, turns the item's menu JSON into a MenuInfo list, and shows one tab per menu in a
 * LeagueParentViewPager driven by a TabPageIndicator. The background image comes from the first
 * banner or, failing that, the league icon; it is resized to the screen width, and tapping it
 * opens that first banner. The fragment listens on EventCenter2 for page-change events, which
 * select a tab by menu type, and for job-pattern close events, which can finish the activity.
 * initArguments must run before bindViews so that menus and currentIndex are ready; reload
 * re-parses the item and refreshes the page.
 */
package com.tencent.gamehelper.ui.league;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.league.leaguemodel.LeagueItem;
import com.tencent.gamehelper.ui.league.leaguemodel.MenuInfo;
import com.tencent.gamehelper.ui.league.leagueview.LeagueParentViewPager;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.utils.LogUtil2;
import com.tencent.gamehelper.utils.WebJumpUtil;
import com.tencent.gamehelper.view.pagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.danmaku.util.ButtonHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联赛页面的主fragment。
 * 将各菜单对应的fragment交给ViewPager管理。
 */
public class LeagueFragment extends BaseContentFragment implements View.OnClickListener, EventListener{


    private LeagueParentViewPager viewPager;
    private TabPageIndicator tabIndicator;

    private EventCenter2 eventManager;


    private ImageView   bgImage;
    /**
     * Tab to show; defaults to 0, is set by a button_id match while menus load, and is changed by
     * page-change events.
     */
    private int currentIndex;
    private LeagueFragmentAdapter   pagerAdapter;


    private LeagueItem leagueItem;
    /**
     * Only the first entry is ever shown or opened.
     */
    private List<ButtonInfo> banners = new ArrayList<>();

    /**
     * 当前联赛的所有的menu菜单.
     */
    private List<MenuInfo>  menuInfos = new ArrayList<>();

    private int screenWidth;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Both registrations are removed in onDestroyView through unregisterAll.
        eventManager = new EventCenter2();
        eventManager.register(EventId.ON_LEAGUE_PAGE_CHANGE, this);
        eventManager.register(EventId.ON_JOB_PATTERN_CLOSE, this);

        View view = inflater.inflate(R.layout.fragment_league, null);
        // Used to derive the background image height from the image's aspect ratio.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        initArguments();
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    private void bindViews(View view)
    {
        viewPager = (LeagueParentViewPager)view.findViewById(R.id.tgt_league_viewpager);
        bgImage = (ImageView) view.findViewById(R.id.main_content_bg);
        tabIndicator = (TabPageIndicator)view.findViewById(R.id.tgt_league_indicator);
        tabIndicator.setStyleAttr(R.attr.vpiLeagueTabPageIndicatorStyle);

        pagerAdapter = new LeagueFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);

        // Set after the adapter is attached, using the index chosen while menus loaded.
        viewPager.setCurrentItem(currentIndex);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Each newly selected page gets its list synced to the sliding panel.
                selectPage(position);
            }
        });

        // 赛程顶部需要有主战职业相关的视图
        loadBanner();
        addJobPatternHeader(view);
    }

    /**
     * Adds a header only when leagueItem.param is JSON whose iJobPattern flag is true; the header
     * shows the "title" value and opens "iJobUrl" in a web page. Any parse error is printed and
     * leaves the header out.
     */
    private void addJobPatternHeader(View view) {
        try {
            if (null != leagueItem && !TextUtils.isEmpty(leagueItem.param)) {
                final JSONObject jsonParams = new JSONObject(leagueItem.param);
                if (jsonParams.optBoolean("iJobPattern")) {
                    final Context context = getContext();
                    FrameLayout container = (FrameLayout) view.findViewById(R.id.fl_league_header_container);
                    View view1 = LayoutInflater.from(context).inflate(R.layout.league_change_job, null);
                    // Full width, pinned to the bottom of the container.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.BOTTOM;
                    view1.setLayoutParams(lp);
                    ((TextView) view1.findViewById(R.id.tv_lea_job)).setText(jsonParams.optString("title"));
                    view1.findViewById(R.id.tv_switch_job).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GameItem currentGameInfo = AccountMgr.getInstance().getCurrentGameInfo();
                            String url = jsonParams.optString("iJobUrl");
                            WebJumpUtil.openWebPage(context, url, "", currentGameInfo, false, false, 0, 0, 0, 0,
                                    "", "", false,"", false, false,
                                    "", true, false);
                        }
                    });
                    container.addView(view1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取参数信息。
     */
    private void initArguments(){

        // Inside LeagueActivity the item and button id come from the intent; anywhere else the
        // item is JSON text in the arguments, which must be non-null.
        if(getActivity() instanceof LeagueActivity) {
            //联赛activity，则获取信息。
            Intent intent = getActivity().getIntent();
            if (intent == null) {
                return;
            }
            leagueItem = (LeagueItem) intent.getSerializableExtra("league_item");
            // Defaults to 0 when the intent carries no button id.
            buttonId = intent.getIntExtra("button_id", 0);
        } else {
            //否则从参数中解析
            parseLeagueItem(getArguments().getString("league_item"));
        }

        loadMenus();
    }


    private void parseLeagueItem(String leagueItemString) {
        // Empty or null input returns early, keeping any previous leagueItem, so a reload with a
        // blank string reloads the old item.
        if(leagueItemString == null || TextUtils.isEmpty(leagueItemString)){
            return;
        }
        JSONObject itemObject = null;
        try {
            itemObject = new JSONObject(leagueItemString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Invalid JSON leaves both leagueItem and buttonId unchanged.
        if(itemObject != null) {
            leagueItem = new LeagueItem(itemObject);

            // Resets the requested button, so loadMenus only moves currentIndex if some menu has
            // buttonId 0.
            buttonId = 0;
        }
    }
    private int buttonId = 0;

    private void loadMenus(){

        if(leagueItem == null || leagueItem.menuList == null){
            return;
        }
        // The selected game id is read once and given to every MenuInfo.
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        JSONArray menuListArray = null;
        try {
            menuListArray = new JSONArray(leagueItem.menuList);
            // Cleared only after the whole array has parsed. A failure on a later element leaves
            // the menus parsed up to that point.
            menuInfos.clear();
            JSONObject jsonObject;
            MenuInfo menuInfo;
            for(int i=0; i<menuListArray.length(); i++){
                jsonObject = menuListArray.getJSONObject(i);
                // Menus get 1-based positions (i + 1).
                menuInfo = new MenuInfo(jsonObject, gameId, leagueItem.id, i+1, 0);
                // The loop never breaks, so the last match wins: with buttonId 0 and matches at
                // indices 1 and 3, currentIndex becomes 3. With no match, currentIndex keeps its
                // old value.
                if(menuInfo.buttonId == buttonId){
                    currentIndex = i;
                }
                menuInfos.add(menuInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Banners are replaced even when menu parsing failed.
        banners = LeagueItem.getBannerList(leagueItem.bannerList);
    }

    /**
     * Needs bindViews to have run, since it uses bgImage and pagerAdapter; when leagueItem is null
     * it returns before notifying the adapter.
     */
    public void loadBanner(){

        if(leagueItem == null){
            return;
        }
        String imageUrl;
        // The background only responds to taps when there is a banner to open.
        if(banners.size() > 0) {
            imageUrl = banners.get(0).imageUrl;
            bgImage.setOnClickListener(this);
        }
        else{
            imageUrl = leagueItem.icon;
            bgImage.setOnClickListener(null);
        }


        ImageLoader.getInstance().displayImage(imageUrl, bgImage, new SimpleImageLoadingListener()
        {
            @Override
            public void onLoadingComplete(String uri, View view, Bitmap loadedImage)
            {
                if(loadedImage != null){

                    // Height over width: a 600×300 image gives 0.5, so on a 1080-pixel-wide screen
                    // the view becomes 540 pixels tall.
                    float whratio = loadedImage.getHeight() * 1.0f / loadedImage.getWidth();
                    try {
                        int value = (int) (whratio * screenWidth);
                        if(bgImage != null) {
                            ViewGroup.LayoutParams params = bgImage.getLayoutParams();
                            params.height = value;
                            bgImage.setLayoutParams(params);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
            {
                LogUtil2.error("error");
            }
        });

        // Because getItemPosition returns POSITION_NONE, this makes the pager drop and rebuild
        // every page from the current menus.
        pagerAdapter.notifyDataSetChanged();
    }
    /**
     * Parses the new item, rebuilds menus and banners, then refreshes the image and pages; the
     * job-pattern header is not added again.
     */
    public void reload(String leagueItemString){
        parseLeagueItem(leagueItemString);
        loadMenus();
        loadBanner();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.main_content_bg:
            {
                openBanner();
                break;
            }

        }

    }

    private void openBanner(){
        // Does nothing without a league or a banner; only the first banner is handled.
        if(leagueItem == null || banners.size() == 0){
            return;
        }
        ButtonInfo buttonInfo = banners.get(0);
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        ButtonHandler.handleButtonClick(getActivity(), gameItem, buttonInfo);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        eventManager.unregisterAll();
    }

    @Override
    public void eventProc(EventId id, Object param)
    {
        switch (id){
            case ON_LEAGUE_PAGE_CHANGE:
                //根据传入的page type跳转到对应的page
                if(getActivity() == null || menuInfos == null){
                    return;
                }
                if(param instanceof Integer){
                    final int type = (Integer)param;
                    // Events may be delivered off the UI thread, so the pager is changed on the UI
                    // thread.
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            //查找对应pageType的数据下标
                            for(int i=0; i<menuInfos.size(); i++){
                                // The first menu with the requested type wins; if none matches,
                                // currentIndex keeps its previous value and the pager goes there.
                                if(menuInfos.get(i).type == type){
                                    currentIndex = i;
                                    break;
                                }
                            }

                            viewPager.setCurrentItem(currentIndex);
                        }
                    });
                }
                break;
            case ON_JOB_PATTERN_CLOSE:
                try {
                    if (null != leagueItem && !TextUtils.isEmpty(leagueItem.param)) {
                        Activity activity = getActivity();
                        Intent intent = activity.getIntent();
                        final JSONObject jsonParams = new JSONObject(leagueItem.param);
                        // The host activity is finished only for leagues whose param enables
                        // iJobPattern.
                        if (jsonParams.optBoolean("iJobPattern")) {
                            activity.finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Cache key built from league and button ids, e.g. leagueId 12 and buttonId 3 give "12_3";
     * menus with equal ids share one entry.
     */
    public static String menuKey(MenuInfo menuInfo) {
        return "" + menuInfo.leagueId + "_" + menuInfo.buttonId;
    }

    public class LeagueFragmentAdapter extends FragmentStatePagerAdapter
    {
        private LeagueContentFactory contentFactory = new LeagueContentFactory();
        /**
         * Fragments by menuKey, so a page can be reused after the state adapter has dropped it.
         */
        private Map<String, LeagueBaseFragment> fragmentCache = new HashMap<>();
        @SuppressLint("UseSparseArrays")
        public LeagueFragmentAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            LeagueBaseFragment fragment = null;
            MenuInfo menuInfo = menuInfos.get(position);
            String key = menuKey(menuInfo);
            if(fragmentCache.containsKey(key)) {
                fragment = fragmentCache.get(key);
            }
            // A cached fragment is reused only while it is not attached; otherwise a new one is
            // built and replaces the cache entry.
            if(fragment == null || fragment.isAdded()){
                // Sub menus get a LeagueSubFragment holding the MenuInfo; other menus are built by
                // the content factory.
                if(menuInfo.isSub){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("menu_item", menuInfo);
                    fragment = new LeagueSubFragment();
                    fragment.setArguments(bundle);
                }
                else {
                    fragment = contentFactory.createFragment(menuInfo);
                }
                fragmentCache.put(key, fragment);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menuInfos.get(position).name;
        }

        @Override
        public int getCount()
        {
            return menuInfos.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Treating every page as changed forces a full rebuild on notifyDataSetChanged, so
            // reloaded menus replace the old pages.
            return POSITION_NONE;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // A NullPointerException from the superclass is caught and printed, so the pager
            // update carries on.
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }
    }
    private void selectPage(int position) {
        // Returns the fragment already at that position, or creates one through getItem.
        LeagueBaseFragment baseFragment = (LeagueBaseFragment)pagerAdapter.instantiateItem(viewPager, position);
        LeagueContentFragment cFragment = null;
        if(baseFragment != null && baseFragment instanceof LeagueContentFragment){
            cFragment = (LeagueContentFragment)baseFragment;
        }
        else if(baseFragment != null && baseFragment instanceof LeagueSubFragment){
            LeagueSubFragment subFragment = (LeagueSubFragment)baseFragment;
            cFragment = subFragment.getContentFragment();
        }

        if(cFragment != null){
            cFragment.syncSlidingPanel();
        }
    }
}
