/*
 * Runs the left drawer of the main screen: a header with the user's profile counters, a horizontal
 * strip of game tabs, and a list of per-game menu buttons that slides in whenever the selected
 * game changes. Building the strip in refreshGameList, tapping a tab through itemClickListener,
 * the "change_game_broadcast_action" receiver and storage events all end in selectGame. selectGame
 * updates currentIndex and currentGameId, highlights and scrolls the tab, and saves the index per
 * account. It then rebuilds the menu with refreshSlideMenu and makes the game current in
 * AccountMgr. The ON_GAME_SELECT_CHANGED handler in eventProc animates the old menu list out and
 * the new one in.
 */
package com.tencent.gamehelper.ui.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.gamehelper.AppFlags;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.feedback.FeedbackActivity;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.GetUserInfoScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.game.AddGameActivity;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;
import com.tencent.gamehelper.ui.personhomepage.PrivateInfoActivity;
import com.tencent.gamehelper.ui.personhomepage.VisitHistoryActivity;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.utils.CommonUtils;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CustomHorizontalScrollview;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.util.ButtonHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the drawer callback through onAction and onCancel, and as the EventListener that
 * eventProc serves for storage, game selection, contact and menu-change events.
 */
public class SlideMenuFirstFragment extends BaseFragment implements OnClickListener, OnItemClickListener, BaseActivity.LifecycleCallback, EventListener {


	/**
	 * Width of one game tab in pixels (98dp). Scroll offsets are computed as tab position times
	 * this width.
	 */
	private int itemWidth;

	private SlideMenuAdapter newMenuAdapter;
	private ListView newListView;
	private ListView oldListView;
	private SlideMenuAdapter oldMenuAdapter;

	private Handler handler;
	private EventCenter2 eventDispatcher;
	private CustomHorizontalScrollview gameListScroll;
	private LinearLayout tabContainer;
	/**
	 * Selected games in display order. menuItems holds the same games first and may end with the
	 * "add_role" string, so any index that points at a GameItem in menuItems is also valid here.
	 */
	private List<GameItem> gameItems = new ArrayList<GameItem>();
	private List<Object> menuItems = new ArrayList<Object>();
	private List<ButtonInfo> slideMenuItems = new ArrayList<ButtonInfo>();
	private List<ButtonInfo> oldSlideMenuItems = new ArrayList<ButtonInfo>();
	private TranslateAnimation slideInAnimation;
	private TranslateAnimation slideOutAnimation;
	/**
	 * Bottom strip of the screen covering the tab row, handed to the drawer as its insets while it
	 * is open.
	 */
	private Rect mBounds = new Rect();

	/**
	 * Position in menuItems of the selected tab. It can become -1 when the current game is missing
	 * from the list.
	 */
	private int currentIndex = 0;
	/**
	 * Game id last applied by selectGame. It starts at -1, so the first selectGame call is never
	 * skipped as a repeat.
	 */
	private int currentGameId = -1;

	/**
	 * Set when an "add_role" tab was appended, so the tab rebuild in eventProc appends one again.
	 */
	private boolean hasAddRole = false;

	/**
	 * One-shot flag read by itemClickListener: when set, the scroll is deferred to the next layout
	 * pass because the tabs were just re-added and have no positions yet.
	 */
	private boolean pendingScroll = false;

	/**
	 * Cache of inflated tab views keyed by game id. Rebuilds reuse these views, so each keeps its
	 * icon, name and click listener.
	 */
	private SparseArray<View> viewsByGameId = new SparseArray<View>();

	/**
	 * Used for menu button icons, stretched to fill the icon view exactly.
	 */
	private DisplayImageOptions stretchOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	/**
	 * Used for game tab logos: cached on disk but not in memory, and the empty drawable is shown
	 * while loading, for a missing URI and on failure.
	 */
	private DisplayImageOptions loadOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisc(true)
			.showImageOnLoading(R.drawable.empty)
			.showImageForEmptyUri(R.drawable.empty)
			.showImageOnFail(R.drawable.empty)
			.build();

	public SlideMenuFirstFragment(){
		// The fragment has no activity yet in its constructor, so the animations are loaded with
		// the application-wide context.
		Context context = AppInitializer.getInstance().getContext();
		slideInAnimation = (TranslateAnimation)AnimationUtils.loadAnimation(context, R.anim.slide_in_from_right);
		slideInAnimation.setDuration(500L);
		// The slide-in is started by the slide-out's start callback. Making the new list visible
		// only here keeps it hidden until its animation actually begins.
		slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if(newListView != null){
					newListView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		slideOutAnimation = (TranslateAnimation)AnimationUtils.loadAnimation(context, R.anim.slide_out_from_left);
		slideOutAnimation.setDuration(500L);
		// Chains the two animations: when the old list starts leaving, the new list starts
		// entering, and the old list is set to GONE once it has finished leaving.
		slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if(newListView != null){
					newListView.startAnimation(slideInAnimation);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if(oldListView != null){
					oldListView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.slide_menu_drawer, null);
		handler = new Handler();
		// A dispatcher owned by this view lifetime. onDestroyView unregisters every event added
		// here, so events never reach a destroyed view.
		eventDispatcher = new EventCenter2();
		eventDispatcher.register(EventId.ON_STG_GAME_ADD, this);
		eventDispatcher.register(EventId.ON_STG_GAME_MOD, this);
		eventDispatcher.register(EventId.ON_STG_GAME_DEL, this);
		eventDispatcher.register(EventId.ON_GAMEINFO_UPDATE, this);
		eventDispatcher.register(EventId.ON_GAME_SELECT_CHANGED, this);
		eventDispatcher.register(EventId.ON_STG_APPCONTACT_ADD, this);
		eventDispatcher.register(EventId.ON_STG_APPCONTACT_MOD, this);
		eventDispatcher.register(EventId.ON_STG_APPCONTACT_DEL, this);
		eventDispatcher.register(EventId.ON_LEFT_SLIDE_MENU_CHANGE, this);
		return view;
	}

	@Override
	public void onDestroyView(){
		eventDispatcher.unregisterAll();
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view,savedInstanceState);
		initSlideViews();
		// The receiver is unregistered in onDestroy, not in onDestroyView, so it outlives a
		// recreated view.
		getActivity().registerReceiver(gameChangeReceiver, new IntentFilter("change_game_broadcast_action"));

		// A game id saved under "HANDLE_GAME_CHANGE" is replayed as a change-game broadcast to the
		// receiver registered just above. The pref is then reset to 0, so the request is handled
		// only once.
		int gameId = AppPrefs.getInstance().getInt("HANDLE_GAME_CHANGE");
		if(gameId > 0){
			Intent collectIntent = new Intent("change_game_broadcast_action");
			collectIntent.putExtra("key_change_current_game", gameId);
			getActivity().sendBroadcast(collectIntent);
		}
		AppPrefs.getInstance().putInt("HANDLE_GAME_CHANGE", 0);

		SkinManager.getInstance().applySkin(R.layout.slide_menu_drawer, getView());
	}

	private void initSlideViews() {
		// Example: at a density of 3, 98dp gives an itemWidth of 294px and 142dp gives a strip
		// height of 426px. On a 1920px-tall screen the bounds therefore start at top 1494.
		itemWidth = ImageOptions.dip2px(getActivity(),98);
		Resources resources = getActivity().getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		int itemHeight = ImageOptions.dip2px(getActivity(),142);
		mBounds.top = displayMetrics.heightPixels - itemHeight;
		mBounds.bottom = displayMetrics.heightPixels;
		mBounds.left = 0;
		// Integer division happens first: a width of 1080 gives 270 * 3 = 810, and 1081 also gives
		// 810.
		mBounds.right = displayMetrics.widthPixels / 4 * 3;

		newListView = (ListView) getView().findViewById(R.id.slide_left_main_new_list);
		newListView.setOnItemClickListener(this);
		newListView.setFooterDividersEnabled(false);
		// Each adapter is given the very list object stored in the field. Later updates therefore
		// use clear/addAll and notifyDataSetChanged; reassigning these fields would detach them
		// from the lists.
		slideMenuItems = new ArrayList<ButtonInfo>();
		newMenuAdapter = new SlideMenuAdapter(slideMenuItems);
		newListView.setAdapter(newMenuAdapter);

		oldListView = (ListView) getView().findViewById(R.id.slide_left_main_old_list);
		oldSlideMenuItems = new ArrayList<ButtonInfo>();
		oldMenuAdapter = new SlideMenuAdapter(oldSlideMenuItems);
		oldListView.setAdapter(oldMenuAdapter);

		getView().findViewById(R.id.ll_setting).setOnClickListener(this);
		getView().findViewById(R.id.ll_feedback).setOnClickListener(this);

		// With the game list hidden, the settings block is shown in its place, and the reverse
		// when it is shown.
		if(!AppFlags.showGameList){
			getView().findViewById(R.id.slide_left_setting_root).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.game_list).setVisibility(View.GONE);
		}else{
			getView().findViewById(R.id.slide_left_setting_root).setVisibility(View.GONE);
			getView().findViewById(R.id.game_list).setVisibility(View.VISIBLE);
		}

		getView().setOnClickListener(this);
		// Passing false makes a network request only if there is no cached contact yet.
		refreshUserInfo(false);
		refreshGameList();
	}

	@SuppressLint("InflateParams")
	private void refreshGameList() {
		// A null result leaves the previous gameItems unchanged instead of clearing them.
		List<GameItem> tmpList = GameManager.getInstance().getSelectedGameListByOrder();
		if(tmpList != null){
			gameItems.clear();
			gameItems.addAll(tmpList);
		}

		int gameId = 0;
		// Without a current game the method returns before any tab is built, so the drawer is
		// neither locked nor given its insets.
		GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
		if(gameInfo != null){
			gameId = gameInfo.f_gameId;
			for (int i=0; i<gameItems.size(); i++){
				if(gameId == gameItems.get(i).f_gameId){
					currentIndex = i;
					break;
				}
			}
		}else{
			return;
		}

		menuItems.clear();
		// menuItems is rebuilt from gameItems, so any "add_role" entry from a previous build is
		// dropped before it may be appended again below.
		menuItems.addAll(gameItems);

		// 订阅推送
		subscribePush();

		// The extra tab is added when no fixed game id is configured or when AppConfig.featureFlag
		// is set.
		if(AppInitializer.getInstance().getGameId() == 0 || AppConfig.featureFlag){
			hasAddRole = true;
			menuItems.add("add_role");
		}

		gameListScroll = (CustomHorizontalScrollview)getView().findViewById(R.id.game_list);
		tabContainer = (LinearLayout) getView().findViewById(R.id.tabContent);

		for(int i=0; i<menuItems.size(); i++) {
			Object obj = menuItems.get(i);
			View view = null;
			if(obj instanceof GameItem){
				GameItem gameItem = (GameItem)obj;
				view = LayoutInflater.from(getActivity()).inflate(R.layout.slide_menu_game_list_item, null);
				// The view id equals the position in menuItems. The tag tells itemClickListener
				// what the tab is: an Integer game id means a game tab, the string "add_role"
				// means the add tab.
				view.setId(i);
				viewsByGameId.put(gameItem.f_gameId, view);
				ImageView imageView = (ImageView)view.findViewById(R.id.slide_main_list_item_icon);
				String url = gameItem.f_bigGameLogo;
				loadGameIcon(imageView, url, gameItem.f_gameId);
				TextView textView = (TextView)view.findViewById(R.id.slide_main_list_item_name);
				textView.setText(gameItem.f_gameName);
				view.setTag(gameItem.f_gameId);
				view.setOnClickListener(this.itemClickListener);
				view.setSoundEffectsEnabled(true);
				tabContainer.addView(view);
			}else{
				view = LayoutInflater.from(getActivity()).inflate(R.layout.slide_menu_add_game_item, null);
				view.setId(i);
				view.setTag("add_role");
				view.setOnClickListener(this.itemClickListener);
				view.setSoundEffectsEnabled(true);
				tabContainer.addView(view);
			}
		}

		// Clicking the current tab runs itemClickListener, which highlights it and calls
		// selectGame. A tab that is missing is only logged with the child count and the index.
		View tab = tabContainer.getChildAt(currentIndex);
		if (tab != null) {
			tab.performClick();
		}
		else {
			StatReporter.log("mGameItemContainter.count=" + tabContainer.getChildCount() + ";mCurrentIndex=" + currentIndex);
		}

		// Locks the drawer on the tab row and reports the bottom strip as its insets. Clicks then
		// route here through onAction and onCancel.
		getMainActivity().lockDrawer(R.id.game_list);
		getMainActivity().setDrawerInsets(mBounds);
		getMainActivity().setDrawerCallback(this);

		// Posted so the scroll runs after the strip has been laid out. It resets to 0 first, then
		// scrolls by currentIndex * itemWidth; for example, index 2 with 294px tabs scrolls 588px.
		gameListScroll.post(new Runnable() {
			@Override
			public void run() {
				gameListScroll.scrollTo(0, 0);
				int scrollX = currentIndex * itemWidth;
				gameListScroll.smoothScrollBy(scrollX, 0);
			}
		});

		// An index of -1 falls back to the index saved per account name by selectGame. If the
		// performClick above already selected this index, the selectGame call that follows returns
		// early.
		if(currentIndex == -1){
			String accountName = AppPrefs.getInstance().getString("account_name");
			int index = AppPrefs.getInstance().getInt("game_index_" + accountName);
			selectGame(index);
		}else{
			selectGame(currentIndex);
		}
	}

	private void loadGameIcon(ImageView imageView, String url, int gameId) {
		// When the game has no logo URL, the URL stored under this per-game pref key is used
		// instead. The key and a URL-plus-game-id string are both handed to CommonUtils.loadImage.
		String oldUrlKey = "slide_menu_game_item_bg_" + gameId;
		String oldUrl = "";
		if(!TextUtils.isEmpty(url)){
			oldUrl = url;
		}else{
			oldUrl = AppPrefs.getInstance().getString(oldUrlKey);
		}
		CommonUtils.loadImage(oldUrl, oldUrl + "_" + gameId, oldUrlKey,
				new WeakReference<ImageView>(imageView),
				loadOptions,
				null);
	}


	public void refreshUserInfo(boolean scene){
		if(getView() == null){
			return ;
		}

		TextView nickname = (TextView)getView().findViewById(R.id.slide_left_name);
		TextView level = (TextView)getView().findViewById(R.id.user_level);
		ImageView avatar = (ImageView)getView().findViewById(R.id.slide_left_avatar);
		avatar.setOnClickListener(this);
		ImageView sex = (ImageView)getView().findViewById(R.id.slide_left_sex);
		getView().findViewById(R.id.followed_layout).setOnClickListener(this);
		getView().findViewById(R.id.today_num_layout).setOnClickListener(this);
		getView().findViewById(R.id.total_num_layout).setOnClickListener(this);
		TextView followed = (TextView)getView().findViewById(R.id.slide_left_followed);
		TextView todayNum = (TextView)getView().findViewById(R.id.slide_left_today_num);
		TextView totalNum = (TextView)getView().findViewById(R.id.slide_total_num);
		// The header is filled from the contact cached for the platform user id. The nickname and
		// avatar fall back to values stored in AppPrefs when the contact's own fields are empty.
		AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
		AppContact appContact = AppContactManager.getInstance().getAppContact(JsonUtils.parseLong(info.userId));
		if(appContact != null) {

			if(!TextUtils.isEmpty(appContact.f_nickname)){
				nickname.setText(appContact.f_nickname);
			}else{
				nickname.setText(AppPrefs.getInstance().getString("nickname"));
			}
			if(!TextUtils.isEmpty(appContact.f_userLevel)){
				level.setVisibility(View.VISIBLE);
				setLevelBadge(level, appContact.f_userLevel);
			}else{
				level.setVisibility(View.GONE);
			}

			if(!TextUtils.isEmpty(appContact.f_avatar)){
				ImageLoader.getInstance().displayImage(appContact.f_avatar, avatar);
			}else{
				ImageLoader.getInstance().displayImage(AppPrefs.getInstance().getString("avatar"), avatar);
			}
			// A sex value of 1 or 2 picks an icon. Any other value leaves the image view as it
			// was.
			int resId = 0;
			if(appContact.f_sex == 1){
				resId = R.drawable.contact_male;
			}else if(appContact.f_sex == 2){
				resId = R.drawable.contact_female;
			}
			if(resId > 0){
				sex.setImageResource(resId);
			}

			followed.setText(String.valueOf(appContact.f_followed));
			todayNum.setText(String.valueOf(appContact.f_todayNum));
			totalNum.setText(String.valueOf(appContact.f_totalNum));
		}

		// A fetch is queued when the caller asks for one or when nothing is cached. The
		// ON_STG_APPCONTACT events then call this again with false to show the stored result.
		if(scene || appContact == null){
			GetUserInfoScene getUserInfoScene = new GetUserInfoScene(JsonUtils.parseLong(info.userId));
			NetSceneQueue.getInstance().addScene(getUserInfoScene);
		}
	}

	private void setLevelBadge(TextView levelBadge, String level) {
		if (TextUtils.isEmpty(level)) {
			levelBadge.setVisibility(View.GONE);
		}
		else {
			levelBadge.setVisibility(View.VISIBLE);
			// Left padding shrinks as the text grows: 1 character gives 16dp, 2 give 14dp, and 3
			// or more give 12dp. A monospace span covers the whole text.
			int length = level.length();
			int paddingLeft;
			if (length == 1) {
				paddingLeft = ImageOptions.dip2px(AppInitializer.getInstance().getContext(), 16);
			}
			else if (length == 2) {
				paddingLeft = ImageOptions.dip2px(AppInitializer.getInstance().getContext(), 14);
			}
			else {
				paddingLeft = ImageOptions.dip2px(AppInitializer.getInstance().getContext(), 12);
			}
			levelBadge.setPadding(paddingLeft, 0, 0, 0);
			SpannableString content = new SpannableString(level);
			content.setSpan(new TypefaceSpan("monospace"), 0, length,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			levelBadge.setText(content);
		}
	}



	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// The followed count opens page 0 of the visit history. Today's count and the total
			// count both open page 1.
			case R.id.followed_layout:
				openVisitHistory(0);
				break;
			case R.id.today_num_layout:
				openVisitHistory(1);
				break;
			case R.id.total_num_layout:
				openVisitHistory(1);
				break;
			case R.id.slide_left_avatar:
				Intent hpIntent;

				// For game id 20001 the avatar opens the private info screen. Otherwise it opens
				// the user's home page with scene 1 for the platform user id.
				if (AppConfig.gameId > 0 && AppConfig.gameId == 20001) {
					hpIntent = new Intent(getActivity(), PrivateInfoActivity.class);
					startActivity(hpIntent);
				}
				else {
					AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
					long userId = JsonUtils.parseLong(info.userId);
					hpIntent = new Intent(getActivity(), HomePageActivity.class);
					hpIntent.putExtra("scene", 1);
					HomePageActivity.startHomePageWithIntent(getActivity(), hpIntent, userId);
				}
				StatReporter.reportAvatarClick();
				break;
			case R.id.ll_feedback:
				Intent intent2 = new Intent(getActivity(), FeedbackActivity.class);
				startActivity(intent2);
				getActivity().overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.empty);
				break;
			case R.id.ll_setting:
				// gameItems.get(currentIndex) throws when currentIndex is out of range. The catch
				// turns that, or a failed start, into an "error" toast.
				try {
					Intent intent = new Intent(getActivity(), SetActivity.class);
					intent.putExtra("game_ID", gameItems.get(currentIndex).f_gameId);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.empty);
				} catch (Exception e) {
					e.printStackTrace();
					showToast2("error");
				}
				break;
		}
	}

	private void openVisitHistory(int pageNum) {
		Intent intent = new Intent(getActivity(), VisitHistoryActivity.class);
		AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
		GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
		intent.putExtra("followed_or_visited", pageNum);
		intent.putExtra("userId", JsonUtils.parseLong(info.userId));
		// -1 is sent as the game id when no current game is set.
		intent.putExtra("gameId", gameInfo == null ? -1 : gameInfo.f_gameId);
		startActivity(intent);
	}

	private MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter is read from the clicked list, so the item always comes from the list the
		// user sees.
		SlideMenuAdapter adapter = (SlideMenuAdapter) parent.getAdapter();
		ButtonInfo buttonInfo = (ButtonInfo) adapter.getItem(position);
		GameItem item = gameItems.get(currentIndex);
		if (buttonInfo == null) {
			return;
		}

		// Type 10005 buttons whose target is the settings or feedback class open those screens
		// directly with a slide transition. Every other button goes to ButtonHandler together with
		// the current game.
		if (buttonInfo.type == 10005 && TextUtils.equals(buttonInfo.target, "com.tencent.gamehelper.ui.main.SetActivity")) {
			try {
				Intent intent = new Intent(getActivity(), SetActivity.class);
				intent.putExtra("game_ID", gameItems.get(currentIndex).f_gameId);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.empty);
			} catch (Exception e) {
				e.printStackTrace();
				showToast2("error");
			}
		}

		else if (buttonInfo.type == 10005 && TextUtils.equals(buttonInfo.target, "com.tencent.gamehelper.feedback.FeedbackActivity")) {
			Intent intent = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.empty);
		}

		else {
			ButtonHandler.handleButtonClick(getActivity(), item, buttonInfo);
		}
	}

	/**
	 * Handles taps on the tab strip. An Integer tag selects that game, highlights its tab and
	 * clears every other tab. A String tag opens the add-game screen.
	 */
	private OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Object object = view.getTag();
			if(object instanceof Integer){
				int id = (Integer)object;
				for(int i=0; i<tabContainer.getChildCount(); i++){
					View child = tabContainer.getChildAt(i);
					Object childObj = child.getTag();
					if(childObj instanceof Integer && (Integer)childObj == id){
						view.setSelected(true);
						selectGame(i);
						final int scrollX = i * itemWidth;
						// After a rebuild the tabs have no layout yet, so a one-shot global layout
						// listener scrolls to i * itemWidth and then removes itself. Otherwise
						// scrollToView is used right away.
						if(pendingScroll) {
							pendingScroll = false;
							tabContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									gameListScroll.scrollTo(0, 0);
									gameListScroll.scrollTo(scrollX, 0);
									tabContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								}
							});
						}
						else {
							gameListScroll.scrollToView(view,itemWidth,i);
						}

						// Set after selectGame, which has already stored the same index when the
						// game actually changed.
						currentIndex = i;
					}else{
						View tab = tabContainer.getChildAt(i);
						tab.setSelected(false);
					}
				}
			}else if(object instanceof String){
				Intent intent2 = new Intent(getActivity(), AddGameActivity.class);
				getActivity().startActivity(intent2);
			}
		}
	};

	/**
	 * Switches to the game named in a "change_game_broadcast_action" broadcast. An id that is not
	 * among gameItems is ignored.
	 */
	private BroadcastReceiver gameChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int gameId = intent.getIntExtra("key_change_current_game", -1);
			// -2 marks a broadcast without a role. In that case the selected role is neither saved
			// nor changed.
			long roleId = intent.getLongExtra("KEY_CHANGE_CURRENT_ROLE", -2L);
			for(int i=0; i<gameItems.size(); i++){
				GameItem item = gameItems.get(i);
				if(item.f_gameId == gameId){
					Role role = null;
					// The role id is saved under a per-game key in UserConfigManager before the
					// switch.
					if(roleId != -2L){
						role = RoleManager.getInstance().getRoleByRoleId(roleId);
						if(role != null){
							UserConfigManager.getInstance().putLong("key_current_selected_roleid_" + gameId, role.f_roleId);
						}
					}
					selectGame(i);
					if(role != null){
						// The role is applied only after selectGame has called setCurrentGame for
						// the new game.
						AccountMgr.getInstance().setCurrentRole(role);
					}
					break;
				}
			}
		}
	};

	/**
	 * Makes the tab at the given menuItems position current, then updates the highlight, the saved
	 * index, the menu and AccountMgr. An empty list does nothing. An out-of-range index falls back
	 * to 0. Selecting the same index and game again is a no-op.
	 */
	private void selectGame(int index){
		if (menuItems == null || menuItems.isEmpty()){
			return;
		}
		if (index < 0 || index >= menuItems.size()) {
			index = 0 ;
		}
		Object gameObj = menuItems.get(index);
		if(currentIndex == index && gameObj instanceof  GameItem && currentGameId == ((GameItem) gameObj).f_gameId){
			return;
		}

		// The switch is reported only when both the old and the new entries are games. The try
		// also absorbs a get() on a currentIndex of -1.
		try {
			GameItem oldGameItem = null;
			GameItem newGameItem = null;
			Object oldObj = menuItems.get(currentIndex);
			Object objOther = menuItems.get(index);
			if(oldObj instanceof GameItem && objOther instanceof GameItem){
				oldGameItem = (GameItem) oldObj;
				newGameItem = (GameItem) objOther;
			}
			if(oldGameItem != null && newGameItem != null){
				StatReporter.reportGameSwitch(oldGameItem, newGameItem);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		GameMenuManager.getInstance().stopRefreshing();

		GameItem gameItem = null;
		Object obj = menuItems.get(index);
		// The "add_role" entry is not a game, so for it nothing past this point runs.
		if(obj instanceof  GameItem){
			gameItem = (GameItem) obj;
		}
		if(gameItem != null){
			int oldGameId = 0;
			// Bounds-checked here because currentIndex may be -1 or stale after the list changed.
			Object oldObj = currentIndex >= 0 && currentIndex < menuItems.size() ? menuItems.get(currentIndex) : null;
			if(oldObj != null && oldObj instanceof GameItem){
				oldGameId = ((GameItem) oldObj).f_gameId;
			}
			if (tabContainer != null && tabContainer.getChildCount()>0) {
				for(int i=0; i<tabContainer.getChildCount(); i++){
					View child = tabContainer.getChildAt(i);
					Object childObj = child.getTag();
					if(childObj == null || !(childObj instanceof Integer)){
						continue;
					}
					int id = (Integer) childObj;
					if(id == gameItem.f_gameId){
						final int scrollX = i * itemWidth;
						child.setSelected(true);
						// The scroll waits for the next layout pass so tab positions are final.
						// The listener removes itself after it runs once.
						tabContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								gameListScroll.scrollTo(0, 0);
								gameListScroll.scrollTo(scrollX, 0);
								tabContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
						});
					}else if(id == oldGameId){
						child.setSelected(false);
					}
				}
			}

			currentIndex = index;
			currentGameId = gameItem.f_gameId;

			// Saves the index under "game_index_" plus the account name. refreshGameList reads it
			// back when currentIndex is -1.
			String accountName = AppPrefs.getInstance().getString("account_name");
			AppPrefs.getInstance().putInt("game_index_" + accountName, currentIndex);
			// index is safe for gameItems here because it points at a GameItem, and games come
			// first in menuItems.
			refreshSlideMenu(index);

			AccountMgr.getInstance().setCurrentGame(gameItem.f_gameId, true);
		}
    }

	/**
	 * Keeps the previous buttons in the old list and rebuilds the new list from the game's
	 * f_slideConfig JSON array. The new list stays GONE until the ON_GAME_SELECT_CHANGED handler
	 * animates it in or shows it.
	 */
	private void refreshSlideMenu(int index) {
		oldSlideMenuItems.clear();
		oldSlideMenuItems.addAll(slideMenuItems);
		oldMenuAdapter.notifyDataSetChanged();
		newListView.setVisibility(View.GONE);
		oldListView.setVisibility(View.VISIBLE);
		slideMenuItems.clear();
		String str = gameItems.get(index).f_slideConfig;
		if(str != null && !TextUtils.isEmpty(str)){
			try {
				JSONArray jsonArray = new JSONArray(str);
				for(int i=0; i<jsonArray.length(); i++){
					JSONObject json = jsonArray.getJSONObject(i);
					ButtonInfo buttonInfo = new ButtonInfo(json);
					// Type 10021 buttons are kept only when the "addLaunchGameButton" pref is
					// true. Every other type is always added.
					if(buttonInfo.type == 10021) {
						if (AppPrefs.getInstance().getBoolean("addLaunchGameButton", false))
							slideMenuItems.add(buttonInfo);
					}else {
						slideMenuItems.add(buttonInfo);
					}
				}
			} catch (Exception e) {
				// A malformed entry stops parsing at that point, and the buttons added before it
				// are kept.
				e.printStackTrace();
			}
		}
		if(newMenuAdapter != null){
			newMenuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Syncs push topics with game selection: each stored game is tagged in XGPush and subscribed
	 * in MiPush as "gameId_" plus its id when selected, and untagged and unsubscribed when not. It
	 * does nothing while the fragment is detached.
	 */
	private void subscribePush() {
		if(getActivity() != null) {
			for (GameItem item : GameStorage.getInstance().getAllItem()) {
				if (item.f_isSelected) {
					XGPushManager.setTag(AppInitializer.getInstance().getContext(), "gameId_" + item.f_gameId);
					MiPushClient.subscribe(AppInitializer.getInstance().getContext(), "gameId_" + item.f_gameId, null);
				} else {
					XGPushManager.deleteTag(AppInitializer.getInstance().getContext(), "gameId_" + item.f_gameId);
					MiPushClient.unsubscribe(AppInitializer.getInstance().getContext(), "gameId_" + item.f_gameId, null);
				}
			}
		}
	}


	/**
	 * Shows a list of ButtonInfo as icon and name rows. The list is held by reference, so the
	 * fragment changes it in place and then calls notifyDataSetChanged.
	 */
	class SlideMenuAdapter extends BaseAdapter {

		private List<ButtonInfo> items;

		/**
		 * A null list is replaced with an empty one, so getCount never throws.
		 */
		public SlideMenuAdapter(List<ButtonInfo> items){
			this.items = items;
			if(this.items == null){
				this.items = new ArrayList<ButtonInfo>();
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Recycled rows are reused; only new rows are inflated.
			if(view == null){
				view = LayoutInflater.from(getActivity()).inflate(R.layout.main_navigation_item, null);
			}
			ButtonInfo item = items.get(i);
			ImageView imageView = (ImageView)ViewUtils.findView(view, R.id.slide_main_list_icon);
			TextView textView = (TextView)ViewUtils.findView(view, R.id.slide_main_list_name);
			textView.setText(item.name);
			ImageLoader.getInstance().displayImage(item.iconUrl, imageView, stretchOptions);
			return view;
		}
	}

	/**
	 * Called back by the main activity's drawer: locks the drawer on the tab row and restores the
	 * insets.
	 */
	@Override
	public void onAction() {
		getMainActivity().lockDrawer(R.id.game_list);
		getMainActivity().setDrawerInsets(mBounds);
	}

	/**
	 * Unlocks the drawer and clears the insets. It then snaps the strip back to currentIndex *
	 * itemWidth, resetting to 0 first so the offset is absolute.
	 */
	@Override
	public void onCancel() {
		getMainActivity().lockDrawer(0);
		getMainActivity().setDrawerInsets(null);
		gameListScroll.scrollTo(0, 0);
		gameListScroll.scrollTo(currentIndex * itemWidth, 0);
	}

	@Override
	public void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered. That exception, and one
		// from a missing activity, are swallowed so super.onDestroy still runs.
		try {
			getActivity().unregisterReceiver(gameChangeReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void eventProc(EventId eventId, final Object param) {
		switch (eventId) {
			case ON_STG_GAME_ADD:
			case ON_STG_GAME_MOD:
			case ON_STG_GAME_DEL:
			case ON_GAMEINFO_UPDATE:
				// Rebuilds the tab strip from the stored game list, reusing cached views, then
				// clicks the tab of the current game id, or tab 0 if that id is gone.
				handler.post(new Runnable() {
					@Override
					public void run() {
						List<GameItem> tmpList = GameManager.getInstance().getSelectedGameListByOrder();
						if(tmpList != null){
							// Defaults to 0, so a current game that was removed falls back to the
							// first tab.
							int index = 0;
							tabContainer.removeAllViews();
							gameItems.clear();
							gameItems.addAll(tmpList);
							for (int i = 0; i < gameItems.size(); i++) {
								GameItem item = gameItems.get(i);
								index = currentGameId == item.f_gameId ? i : index;
								// Cached views keep their click listener from when they were
								// inflated. Only their id, tag and sound flag are reset.
								View view = viewsByGameId.get(item.f_gameId);
								if(view != null){
									view.setId(i);
									view.setTag(item.f_gameId);
									tabContainer.addView(view);
									view.setSoundEffectsEnabled(true);
								}else {
									view = LayoutInflater.from(getActivity()).inflate(R.layout.slide_menu_game_list_item, null);
									view.setId(i);
									viewsByGameId.put(item.f_gameId, view);
									ImageView imageView = (ImageView) view.findViewById(R.id.slide_main_list_item_icon);
									loadGameIcon(imageView, item.f_bigGameLogo, item.f_gameId);
									TextView textView = (TextView) view.findViewById(R.id.slide_main_list_item_name);
									textView.setText(item.f_gameName);
									view.setTag(item.f_gameId);
									view.setOnClickListener(itemClickListener);
									view.setSoundEffectsEnabled(true);
									tabContainer.addView(view);
								}
							}

							// menuItems is rebuilt to match the new gameItems, so currentIndex
							// refers to the same order as the tabs.
							menuItems.clear();
							menuItems.addAll(tmpList);

							if (hasAddRole) {
								View view = LayoutInflater.from(getActivity()).inflate(R.layout.slide_menu_add_game_item, null);
								view.setId(gameItems.size());
								view.setTag("add_role");
								view.setOnClickListener(itemClickListener);
								view.setSoundEffectsEnabled(true);
								tabContainer.addView(view);
								menuItems.add("add_role");
							}

							// Makes the following click defer its scroll until the re-added tabs
							// have been laid out.
							pendingScroll = true;
							if(tabContainer != null && tabContainer.getChildAt(index) != null) {
								// Sound is turned off so the programmatic click is silent. Reused
								// views get sound back on the next rebuild.
								tabContainer.getChildAt(index).setSoundEffectsEnabled(false);
								tabContainer.getChildAt(index).performClick();
							}
						}
						subscribePush();
					}
				});
				break;
			case ON_GAME_SELECT_CHANGED:
				// param carries the old and new GameItem in slots 0 and 1; either may be null,
				// which counts as id 0.
				handler.post(new Runnable() {
					@Override
					public void run() {
						SkinManager.getInstance().applySkin(R.layout.slide_menu_drawer, getView(), false, (GameItem[]) param);

						int oldGameId = 0;
						int newGameId = 0;
						GameItem[] items = (GameItem[]) param;
						if (items[0] != null) {
							oldGameId = items[0].f_gameId;
						}
						if (items[1] != null) {
							newGameId = items[1].f_gameId;
						}

						// A real change runs the slide-out, which chains the slide-in. An
						// unchanged id just hides the old list and shows the new one.
						if (oldListView != null && oldGameId != newGameId) {
							oldListView.startAnimation(slideOutAnimation);
						} else {
							if (oldListView != null) {
								oldListView.setVisibility(View.GONE);
							}
							newListView.setVisibility(View.VISIBLE);
						}

						int i = 0;
						GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
						if(item != null){
							for(; i<gameItems.size(); i++){
								if(item.f_gameId == gameItems.get(i).f_gameId){
									break;
								}
							}
							// the current game is not in the list
							if(i >= gameItems.size()){
								// -1 makes getChildAt return null below, so no tab is clicked.
								i = -1;
							}
						}else{
							return;
						}

						// Only a changed position triggers a deferred-scroll click and a push
						// resubscription.
						if(currentIndex != i){
							currentIndex = i;
							pendingScroll = true;
							View tab = tabContainer.getChildAt(currentIndex);
							if (tab != null) {
								tab.performClick();
							}

							subscribePush();
						}
					}
				});
				break;
			case ON_STG_APPCONTACT_ADD:
			case ON_STG_APPCONTACT_MOD:
			case ON_STG_APPCONTACT_DEL:
				if(getActivity() != null){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Passing false avoids queueing another fetch while the cached contact
							// exists.
							refreshUserInfo(false);
						}
					});
				}
				break;
			case ON_LEFT_SLIDE_MENU_CHANGE:
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Rebuilds the menu buttons for the current tab, for example after the
							// launch-game pref changed.
							refreshSlideMenu(currentIndex);
						}
					});
				}
				break;
		}
	}
}
