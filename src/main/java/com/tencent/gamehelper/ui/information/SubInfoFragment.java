/*
 * Shows the sub-channels of one channel as swipeable pages, each page an InformationFragment. A
 * tab strip labels the pages, or an icon indicator for hero channels, and a banner carousel built
 * from the channel's banner JSON sits above them. setChannel supplies the channel before the view
 * exists; onViewCreated finds the views and calls onLazyLoad, which attaches the adapter and
 * indicator, resolves eventId and modId and then loads banners. Selecting a page records its
 * channel's lastUpdate in AppPrefs, which getPageIcon compares with the current lastUpdate to
 * decide on a red-point icon. Banner auto-scroll starts in onResume and stops in onPause and
 * onDestroyView.
 */
package com.tencent.gamehelper.ui.information;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.ui.league.LeagueBaseFragment;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.gamehelper.view.ParentViewPager;
import com.tencent.gamehelper.view.pagerindicator.PageCountProvider;
import com.tencent.gamehelper.view.pagerindicator.PageIconProvider;
import com.tencent.gamehelper.view.pagerindicator.RectanglePageIndicator;
import com.tencent.gamehelper.view.pagerindicator.TabPageIndicator;
import com.tencent.gamehelper.view.pagerindicator.ViewPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubInfoFragment extends LeagueBaseFragment {
    private ParentViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private FragmentStatePagerAdapter pagerAdapter;
    /**
     * Replaced by the channel's subChannels in setChannel and updateChannel; every adapter method
     * reads it, and its size is the page count.
     */
    private List<Channel> channels = new ArrayList<>();
    private Channel channel;
    /**
     * This fragment's own position, set through setPosition and passed on as pos1 to child
     * fragments and to the banner parameters.
     */
    private int position;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            try {
                // Any exception here, such as an empty channel list when onViewCreated selects
                // page 0, is caught and ignored.
                Channel item = channels.get(arg0);
                if (item.lastUpdate > 0) {
                    // Storing lastUpdate when a page is opened stops getPageIcon from showing
                    // its red point until the channel reports a newer time.
                    AppPrefs.getInstance().putLong("CHANNEL_LAST_UPDAT_" + item.channelId, item.lastUpdate);
                }
                // Refreshes whichever of the two indicators onLazyLoad attached, using the same
                // hero test to choose.
                if (channel != null && Channel.isHero(channel.type)){
                    viewIndicator.refresh();
                }
                else {
                    tabIndicator.refresh();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
    private int sourceId;
    private ViewPageIndicator viewIndicator;
    private View indicatorContainer;

    /**
     * Call before the view is created; a null channel keeps the previous channel list but still
     * clears the channel, so onLazyLoad uses the tab strip and loadBanners returns early.
     */
    public void setChannel(Channel channel){
        if (channel != null){
            channels = channel.subChannels;
        }
        this.channel = channel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_subinformation, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((BaseActivity)getActivity()).getSupportActionBar().hide();
        viewPager = (ParentViewPager) view.findViewById(R.id.tgt_sub_information_viewpager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabIndicator = (TabPageIndicator)view.findViewById(R.id.tgt_sub_information_indicator);
        tabIndicator.setTextStyle(R.attr.vpiTabTextViewStyle);
        viewIndicator = (ViewPageIndicator)view.findViewById(R.id.tgt_sub_information_view_indicator);
        indicatorContainer = view.findViewById(R.id.ll_vpi);

        // Builds the pager, indicator and banners as soon as the views have been found.
        onLazyLoad();

        // Runs the selection logic for page 0 by hand, so the first page's lastUpdate is stored
        // and its indicator refreshed.
        pageChangeListener.onPageSelected(0);
    }

    @Override
    public void onLazyLoad() {
        // A new adapter on each call starts with an empty fragment cache.
        pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Hero channels use the icon indicator inside indicatorContainer and hide the tab strip;
        // all other channels use the tab strip and hide that container.
        if (channel != null && Channel.isHero(channel.type)){
            indicatorContainer.setVisibility(View.VISIBLE);
            viewIndicator.setViewPager(viewPager);
            tabIndicator.setVisibility(View.GONE);
        }
        else {
            tabIndicator.setVisibility(View.VISIBLE);
            tabIndicator.setViewPager(viewPager);
            indicatorContainer.setVisibility(View.GONE);
        }

        // Inside the main menu the ids come from the menu config, otherwise from the launching intent
        if (isPadLayout(getActivity())){
            // sourceId must be set through setSourceId beforehand for this lookup; when no menu
            // item matches, eventId and modId keep their previous values, which are 0 on a first
            // load.
            int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
            ButtonInfo buttonInfo = GameMenuManager.getInstance().findMenuItem(gameId, sourceId);
            if (buttonInfo != null){
                this.eventId = buttonInfo.eventId;
                this.modId = buttonInfo.modId;
            }
        }
        else {
            Intent intent = getActivity().getIntent();
            // Missing extras give 0.
            this.eventId = intent.getIntExtra("eventId", 0);
            this.modId = intent.getIntExtra("modId", 0);
        }

        // With fewer than two sub-channels the tab strip is hidden even for non-hero channels; a
        // null list, from a channel whose subChannels is null, hides it too.
        if (channels == null || channels.size() < 2) {
            tabIndicator.setVisibility(View.GONE);
        }

        // Runs after eventId and modId are resolved, because the banner parameters are built from
        // them.
        loadBanners();
    }

    /**
     * Unlike setChannel, ignores null and refreshes the adapter, which hands each updated
     * sub-channel to its fragment if that fragment is added; banners are not reloaded here.
     */
    public void updateChannel(Channel channel) {
        if (channel == null) return;
        channels = channel.subChannels;
        this.channel = channel;
        if (null != pagerAdapter) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

	/**
	 * Resolved in onLazyLoad and copied into each child fragment's arguments and into the banner
	 * parameters.
	 */
	private int eventId, modId;
    private AutoScrollViewPager bannerPager;
    private BannerFragmentAdapter bannerAdapter;
    private void loadBanners() {
		// Without an activity, a view or a channel nothing is set up; on a first call bannerPager
		// then stays null, so the lifecycle methods skip auto-scroll.
		if (getActivity() == null || getView() == null || channel == null) {
			return;
		}
		
		View view = getView();
        View container = view.findViewById(R.id.tgt_sub_information_banner);
		// The banner area starts hidden and is shown only once at least one banner entry exists.
		container.setVisibility(View.GONE);
        RectanglePageIndicator indicator = (RectanglePageIndicator)view.findViewById(R.id.tgt_information_header_indicator);

        bannerPager = (AutoScrollViewPager) container.findViewById(R.id.tgt_information_header_viewpager);
        bannerPager.setSlideBorderMode(2);
        bannerPager.setInterval(5000);
        bannerPager.setAutoScrollDurationFactor(3.0);

        Bundle params = new Bundle();
        // The banner parameters carry eventId plus 27, this fragment's position as pos1, pos2
        // fixed at 0, and the channel id.
        params.putInt("eventId", eventId + 27);
        params.putInt("modId", modId);
        params.putInt("pos1", position);
        params.putInt("pos2", 0);
        params.putLong("channelId", channel.channelId);

        List<JSONObject> banner = new ArrayList<JSONObject>();
        bannerAdapter = new BannerFragmentAdapter(getChildFragmentManager(), banner, params);
        bannerPager.setAdapter(bannerAdapter);
        indicator.setViewPager(bannerPager);

        if (TextUtils.isEmpty(channel.banners)){
            bannerPager.stopAutoScroll();
            container.setVisibility(View.GONE);
            bannerPager.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        }
        else {
            int width = 0;
            JSONArray banners = null;
            try {
                // A malformed string leaves banners null, so the list stays empty and the carousel
                // is hidden below.
                banners = new JSONArray(channel.banners);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (banners != null){
                if (banners.length() > 0){
                    for (int i=0; i<banners.length(); i++){
                        // optJSONObject gives null for an element that is not an object, so the
                        // list can hold null entries.
                        banner.add(banners.optJSONObject(i));
                    }
                }
                // Exactly two banners are doubled, so [A, B] becomes [A, B, A, B], and the adapter
                // is told so; the indicator then counts two.
                if (banner.size() == 2){
                    for (int i=0; i<banners.length(); i++){
                        banner.add(banners.optJSONObject(i));
                    }
                    bannerAdapter.setDuplicated(true);
                }
                else {
                    bannerAdapter.setDuplicated(false);
                }
                bannerAdapter.notifyDataSetChanged();
                indicator.refresh();

                // Before layout the indicator reports a width of 0, so it is measured with
                // unspecified specs to get its natural width for the adapter.
                width = indicator.getWidth();
                if (width == 0) {
                    indicator.measure(0, 0);
                    width = indicator.getMeasuredWidth();
                }
                bannerAdapter.setIndicatorWidth(width);
            }
            // Zero entries hide the whole carousel; one entry shows a still banner with no
            // indicator; two or more entries show the indicator and start auto-scroll.
            if (banner.size() < 1) {
                bannerPager.stopAutoScroll();
                container.setVisibility(View.GONE);
                bannerPager.setVisibility(View.GONE);
                indicator.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);
                bannerPager.setVisibility(View.VISIBLE);
                if (banner.size() == 1) {
                    indicator.setVisibility(View.GONE);
                    bannerPager.stopAutoScroll();
                    bannerPager.setCurrentItem(0);
                } else {
                    indicator.setVisibility(View.VISIBLE);
                    bannerPager.startAutoScroll(5000);
                    // Starts far from position 0, at an exact multiple of the list size: with 4
                    // entries (two banners after doubling), page is 250000 and the item is 125000
                    // * 4 = 500000; with 3 entries, 333333 / 2 = 166666 and the item is 499998.
                    int page = 1000000 / banner.size();
                    bannerPager.setCurrentItem((page / 2) * banner.size());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // bannerPager is null until loadBanners gets past its early return, so resuming does
        // nothing before then.
        if (bannerPager != null){
            bannerPager.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerPager != null){
            bannerPager.stopAutoScroll();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewPager != null){
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }

        if (bannerPager != null){
            bannerPager.stopAutoScroll();
        }
    }

    /**
     * Supplies one InformationFragment per sub-channel, cached by channelId, and provides titles,
     * red-point icons, hero avatars and the page count to the two indicators.
     */
    class ChannelPagerAdapter extends FragmentStatePagerAdapter implements PageIconProvider, PageCountProvider{
        private Map<Long, InformationFragment> fragmentCache = new HashMap<Long, InformationFragment>();

        @SuppressLint("UseSparseArrays")
        public ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            InformationFragment fragment = null;
            Channel item = channels.get(position);

            // A cached fragment is reused only while it is not added; if it is already added, a
            // fresh one with the same arguments is built and replaces it in the cache.
            if (fragmentCache.containsKey(item.channelId)){
                fragment = fragmentCache.get(item.channelId);
                if (fragment.isAdded()){
                    fragment = new InformationFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("modId", modId);
                    bundle.putInt("eventId", eventId);
                    bundle.putSerializable("channel", item);
                    // pos2 is the page index counted from 1, so page 0 gets 1; pos1 is this
                    // fragment's own position.
                    bundle.putInt("pos2", position + 1);
                    bundle.putInt("pos1", SubInfoFragment.this.position);
                    fragment.setArguments(bundle);
                    fragmentCache.put(item.channelId, fragment);
                }
            }
            else {
                fragment = new InformationFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("modId", modId);
                bundle.putInt("eventId", eventId);
                bundle.putSerializable("channel", item);
                bundle.putInt("pos2", position + 1);
                bundle.putInt("pos1", SubInfoFragment.this.position);
                fragment.setArguments(bundle);

                fragmentCache.put(item.channelId, fragment);
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return channels.get(position).channelName;
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // After the base refresh, each cached fragment that is still added receives its
            // updated Channel; channels absent from the cache are skipped.
            super.notifyDataSetChanged();
            for(Channel item : channels){
                if (fragmentCache.containsKey(item.channelId)){
                    InformationFragment fragment = fragmentCache.get(item.channelId);
                    if (fragment != null && fragment.isAdded()){
                        fragment.setChannel(item);
                    }
                }
            }
        }

        @Override
        public int getPageIcon(int position) {
            Channel item = channels.get(position);
            // Shows the red point only when both times are positive and the channel is newer than
            // the time stored on the last visit: stored 100 and lastUpdate 120 give the red point,
            // while a channel with nothing positive stored gets none.
            long last = AppPrefs.getInstance().getLong("CHANNEL_LAST_UPDAT_" + item.channelId);
            if (item.lastUpdate > 0 && last > 0 && item.lastUpdate > last){
                return R.drawable.indicator_red_point;
            }
            return 0;
        }

        @Override
        public View createHeroView(int position) {
            // Builds a hero tab showing the icon URL read from the channel's original JSON;
            // unparsable JSON leaves the avatar as inflated.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_hero, null);
            ImageView iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            Channel channel = channels.get(position);
            try {
                JSONObject obj = new JSONObject(channel.originJson);
                ImageLoader.getInstance().displayImage(obj.optString("icon"), iv_avatar);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }

        @Override
        public int getTotalCount() {
            return channels.size();
        }

        @Override
        public void finishUpdate(ViewGroup container)
        {
            try
            {
                // A NullPointerException from the base finishUpdate is caught and printed instead
                // of being rethrown.
                super.finishUpdate(container);
            }
            catch (NullPointerException e)
            {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }
    }

    public void setSourceId(int sourceId) {
        // Read in onLazyLoad for the menu lookup, so set it before the view is created.
        this.sourceId = sourceId;
    }

    public void setPosition(int pos){
        this.position = pos;
    }
}
