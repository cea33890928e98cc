/*
 * Drives a discover screen for the currently selected game: it reads that game's menu entry and
 * stored config JSON, turns the config into group maps for DiscoverAdapter, and fills a header
 * with a role card for the game's main role. refreshContent is the entry point; it calls
 * loadGameConfig to build the list and refreshRoles to pick the role, which then uses
 * showRoleInfo, showRoleCard or showNoRoleView to switch the header views. selectedGame is shared
 * state written by loadGameConfig and refreshRoles and read by the click handler, the event
 * callbacks and the role card code. Storage events from EventCenter2 are posted to the UI thread
 * and rerun the config or role steps with isRsv false, which skips the RoleInfoScene request and
 * fetches a role card only when none is cached.
 */
package com.tencent.gamehelper.ui.discover;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.RoleCardManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleCard;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.RoleCardScene;
import com.tencent.gamehelper.netscene.RoleInfoScene;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.rolecard.BaseRoleCardView;
import com.tencent.gamehelper.ui.scannercode.ScannerCodeActivity;
import com.tencent.gamehelper.view.CustomDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverFragment extends BaseContentFragment implements View.OnClickListener, EventListener {
	private DiscoverListView listView;
	private DiscoverAdapter adapter;
	private EventCenter2 eventCenter;
	/**
	 * Starts as an empty GameItem so it is non-null before any game is loaded; loadGameConfig and
	 * refreshRoles replace it with the stored item for the selected game.
	 */
	private GameItem selectedGame = new GameItem();
    // 背景图设置
    private DisplayImageOptions backgroundOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).showImageForEmptyUri(R.drawable.toolbox_bg).showImageOnFail(R.drawable.toolbox_bg).showImageOnLoading(R.drawable.toolbox_bg).build();
    // 默认头像设置
    protected DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar_icon).showImageForEmptyUri(R.drawable.default_avatar_icon).showImageOnFail(R.drawable.default_avatar_icon).build();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.discover_layout, container, false);
		bindViews(view);
		// A new EventCenter2 is made for each created view, and its registrations are dropped in
		// onDestroy through unregisterAll.
		eventCenter = new EventCenter2();
		eventCenter.register(EventId.ON_STG_GAME_ADD, this);
		eventCenter.register(EventId.ON_STG_GAME_DEL, this);
		eventCenter.register(EventId.ON_STG_GAME_MOD, this);
		eventCenter.register(EventId.ON_STG_ROLE_ADD, this);
		eventCenter.register(EventId.ON_STG_ROLE_MOD, this);
		eventCenter.register(EventId.ON_STG_ROLE_DEL, this);
		eventCenter.register(EventId.ON_GAME_SELECT_CHANGED, this);
		return view;
	}
	
	private void bindViews(View parentView) {
		listView = (DiscoverListView) parentView.findViewById(R.id.scrollView);
		listView.bindRootView(parentView);
		// The list view keeps this adapter and reads its items whenever it measures itself, so it
		// must be bound before any config is applied.
		adapter = new DiscoverAdapter(getActivity());
		listView.bindAdapter(adapter);
		parentView.findViewById(R.id.dc_role_avatar).setOnClickListener(this);
		parentView.findViewById(R.id.tgt_id_toolbox_small_avatar).setOnClickListener(this);
		parentView.findViewById(R.id.tgt_toolbox_iv_scanner).setOnClickListener(this);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		refreshContent();
	}
	
	@Override
	public void refreshContent() {
		int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
		// Without a menu entry the defaults apply: the scanner is hidden (hasScan 0) and the role
		// header is shown (hasRole 1), but neither the config list nor the roles are loaded.
		ButtonInfo btnInfo = GameMenuManager.getInstance().findMenuItem(gameId, buttonId);
		int has_scan = btnInfo != null ? btnInfo.extraConfig.optInt("hasScan", 0) : 0;
		int has_role = btnInfo != null ? btnInfo.extraConfig.optInt("hasRole", 1) : 1;
		View sacnnerView = getView().findViewById(R.id.tgt_toolbox_iv_scanner);
		if (has_scan == 0) {
			sacnnerView.setVisibility(View.GONE);
		} else {
			sacnnerView.setVisibility(View.VISIBLE);
		}
		if (getView() != null) {
			if (btnInfo != null) {
				// Passing true also queues a RoleInfoScene request and skips the per-entry
				// background, because the menu entry's own background is shown on the next line.
				loadGameConfig(gameId, true);
				showBackground(btnInfo.backgroundUrl);
			}
			if (has_role == 0) {
				getView().findViewById(R.id.tgt_id_toolbox_header).setVisibility(View.GONE);
			} else {
				getView().findViewById(R.id.tgt_id_toolbox_header).setVisibility(View.VISIBLE);
				if (btnInfo != null) {
					// Roles load only when the game has a menu entry; with hasRole 1 and no entry
					// the header is shown with whatever it last held.
					refreshRoles(gameId, true);
				}
			}
		}
	}
	
	@Override
	protected void reloadContent() {
		// Refreshes only the header, with isRsv true so a role card request is sent for the main
		// role even when a card is cached.
		int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
		refreshRoles(gameId, true);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// setArrowVisible(false) also stops the arrow's AnimationDrawable if it is running, not
		// only hides it.
		eventCenter.unregisterAll();
		listView.setArrowVisible(false);
	}
	
	private void showBackground(String url) {
		// Looked up through the activity rather than this fragment's view; if the activity has no
		// such view nothing is loaded. Images are cached on disc but not in memory, and toolbox_bg
		// is shown while loading, for an empty URL and on failure.
		ImageView bgImage = (ImageView) getActivity().findViewById(R.id.discover_background_image);
		if (bgImage != null) {
			ImageLoader.getInstance().displayImage(url, bgImage, backgroundOptions);
		}
	}
	
	/**
	 * Builds the list for gameId: nothing happens if the game is not in GameStorage; otherwise it
	 * resets the list view's scroll config, queues a RoleInfoScene when isRsv is true, and parses
	 * f_gameConfig into group maps for renderList. An exception inside the list-building block is
	 * printed and leaves the previous adapter data in place.
	 */
	private void loadGameConfig(int gameId, boolean isRsv) {
		GameItem selectItem = GameStorage.getInstance().getItemByGameId(gameId);
		if (selectItem != null) {
			ButtonInfo btnInfo = GameMenuManager.getInstance().findMenuItem(gameId, buttonId);
			// Resets the scroll offset and reads downRow and upRow from this entry's extraConfig
			// before the new rows arrive, so the next layout measures them.
			listView.applyConfig(btnInfo);
			if (isRsv) {
				RoleInfoScene roleInfoScene = new RoleInfoScene(gameId, buttonId);
				NetSceneQueue.getInstance().addScene(roleInfoScene);
			}
			selectedGame = selectItem;
			
			// f_gameConfig is a JSON object keyed by the menu button id as a decimal string, e.g.
			// buttonId 5 selects key "5"; the value is a JSON array string of entries. A missing
			// key yields "" and so an empty list.
			String configString = selectedGame.f_gameConfig;
			if (configString != null) {
				try {
					configString = new JSONObject(configString).optString(Integer.valueOf(buttonId).toString(), "");
				} catch (Exception e) {
				}
			} else {
				configString = "";
			}
			// An empty config still goes through renderList, which hides the list and shows the
			// progress view.
			if (TextUtils.isEmpty(configString)) {
				renderList(new ArrayList<Object>());
			} else {
				try {
					Resources res = getActivity().getResources();
					//整个界面的间距等于两个ml加一个间距
					int ml = (int) res.getDimension(R.dimen.dc_content_ml);
					// Both side margins read dc_content_ml; e.g. a 1080 px screen, a 30 px margin
					// and a 20 px grid space give (1080 - 30 - 30 - 20) / 2 = 500 px per cell.
					int mr = (int) res.getDimension(R.dimen.dc_content_ml);
					int gridSpace = (int) res.getDimension(R.dimen.dc_grid_space);
					//减掉两个ml 再减掉一个间距 再除以2，得到单个格子的宽度
					int wh = (DeviceInfo.getInstance().getScreenSize()[0] - ml - mr - gridSpace) / 2;
					
					List<Object> groups = new ArrayList<Object>();
					Map<String, Object> other = new HashMap<String, Object>();
					JSONArray typeList = new JSONArray(configString);
					for (int i = 0; i < typeList.length(); i++) {
						ButtonInfo object = new ButtonInfo(typeList.getString(i));
						// Only on config updates (isRsv false) does the first entry's background
						// replace the screen background, and only when it has a URL.
						if (!isRsv && i == 0 && !TextUtils.isEmpty(object.backgroundUrl)) {
							showBackground(object.backgroundUrl);
						}

						Map<String, Object> groupItem = new HashMap<String, Object>();
						// Every style 1 entry is merged, in order, into the single "other" group;
						// each style 6 entry becomes its own grid group; entries of any other
						// style are dropped.
						if (object.style == 1) {
							if (other.size() == 0) {
								other.put("style", object.style);
								other.put("content", new ArrayList<ButtonInfo>());
							}
							List<ButtonInfo> list = (List<ButtonInfo>) other.get("content");
							list.add(object);
						} else if (object.style == 6) {
							JSONArray buttonList = object.buttons;
							List<ButtonInfo> gridList = new ArrayList<ButtonInfo>();

							for (int j = 0; j < buttonList.length(); j++) {
								ButtonInfo button = new ButtonInfo(buttonList.getString(j));
								gridList.add(button);
							}
							int gridHeight;
							// Cell height keeps the entry's height-to-width ratio against the
							// computed cell width, e.g. width 2, height 1 and a 500 px cell give
							// 250; width 0 gives height 0.
							try {
								// 按宽高比例计算格子高度
								gridHeight = object.width == 0 ? 0 : (int) (1.0F * object.height / object.width * wh);
							} catch (Exception e) {
								gridHeight = 0;
							}
							groupItem.put("style", object.style);
							groupItem.put("buttonId", object.buttonId);
							groupItem.put("name", object.name);
							groupItem.put("content", gridList);
							groupItem.put("height", gridHeight);
							groups.add(groupItem);
						}
					}
					if (other.size() > 0) {
						// The merged style 1 group is placed ahead of every grid group, whatever
						// its position in the config.
						groups.add(0, other);
					}
					renderList(groups);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Changes the given list: a non-empty list gets a style 2 spacer map at index 0, so the
	 * adapter sees the spacer, then the style 1 group if any, then the grid groups. An empty or
	 * null list hides the list and the role header and shows the progress view. Nothing happens
	 * once the fragment's view is gone.
	 */
	private void renderList(List<Object> list) {
		if (getView() != null) {
			if (list != null && list.size() > 0) {
				if (list.size() > 0) {
					Map<String, Object> spaceItem = new HashMap<String, Object>();
					spaceItem.put("style", 2);
					list.add(0, spaceItem);
				}
				getView().findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.content_progress).setVisibility(View.GONE);
				adapter.setData(selectedGame, list);
			} else {
				getView().findViewById(R.id.scrollView).setVisibility(View.GONE);
				getView().findViewById(R.id.content_progress).setVisibility(View.VISIBLE);
				//数据没有，头像不显示
				getView().findViewById(R.id.tgt_id_toolbox_header).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Chooses the header content for gameId, only when the game is in GameStorage and the view
	 * exists. A game with f_role set shows the role card area for its main role, or a loading or
	 * empty state when it has none; other games get the no-role view.
	 */
	public void refreshRoles(int gameId, boolean isRsv) {
		GameItem selectedItem = GameStorage.getInstance().getItemByGameId(gameId);
		if (selectedItem != null && getView() != null) {
			selectedGame = selectedItem;
			if (selectedItem.f_role == true) {
				Role role = null;
				List<Role> roles = RoleManager.getInstance().getRolesByGameId(gameId);
				if (roles != null) {
					// There is no break, so when several roles are flagged main the last one in
					// the list wins; with none, role stays null.
					for (Role r : roles) {
						if (r.f_isMainRole) {
							role = r;
						}
					}
				}
				//显示角色卡区域
				final View roleCardFlashView = getView().findViewById(R.id.tgt_toolbox_rolecard_view);
				roleCardFlashView.setVisibility(View.VISIBLE);
				showRoleInfo(role, isRsv);
			} else {
				showNoRoleView();
			}
		}
	}
	
	/**
	 * With no role, the per-game "GAME_HAS_GET_ROLE_" preference chooses between a spinner-only
	 * state (flag false) and the no-role view. With a role, a cached card is drawn at once and a
	 * RoleCardScene is queued when isRsv is true or no card is cached, so the cached card shows
	 * first and the network result replaces it.
	 */
	private void showRoleInfo(final Role role, boolean isRsv) {
		if (selectedGame != null) {
			final View roleInfoView = getView().findViewById(R.id.dc_role_info);
			final View roleProgress = getView().findViewById(R.id.role_frame_progress);
			final View noticeText = getView().findViewById(R.id.dc_notice_text);
			final View roleAvatar = getView().findViewById(R.id.dc_role_avatar);
			if (role == null) {
				boolean flag = AppPrefs.getInstance().getBoolean("GAME_HAS_GET_ROLE_" + selectedGame.f_gameId);
				if (!flag) {
					roleInfoView.setVisibility(View.GONE);
					roleProgress.setVisibility(View.VISIBLE);
					noticeText.setVisibility(View.GONE);
					roleAvatar.setVisibility(View.GONE);
				} else {
                    showNoRoleView();
				}
			} else {
				roleInfoView.setVisibility(View.VISIBLE);
				roleProgress.setVisibility(View.VISIBLE);
				noticeText.setVisibility(View.GONE);
				RoleCard roleCard = RoleCardManager.getInstance().getRoleCardByRoleId(role.f_roleId, role.f_gameId);
				// A cached card with empty JSON is not drawn, which leaves the progress view
				// showing; a request for it is sent only when isRsv is true.
				if (roleCard != null && !TextUtils.isEmpty(roleCard.f_jsonData)) {
					showRoleCard(roleCard.f_jsonData);
				}
				if (isRsv || roleCard == null) {
					final long randomSeq = 0L;
					RoleCardScene roleCardScene = new RoleCardScene(role.f_gameId, role.f_roleId, randomSeq, 3);
					roleCardScene.setCallbackData(Integer.valueOf(role.f_gameId));
					roleCardScene.setOnNetEndListener(new OnNetEndListener() {
						@Override
						public void onNetEnd(int sceneType, int nRetCode, String errMsg, final JSONObject data, Object senceData) {
							if (sceneType == 0 && nRetCode == 0 && data != null) {
								// The reply is drawn only for a successful scene (type 0, code 0,
								// non-null data), only when the callback data is the Integer game
								// id of this role, and only while the fragment is attached to an
								// activity.
								if (senceData != null && senceData instanceof Integer && ((Integer) senceData).intValue() == role.f_gameId && getActivity() != null) {
									// The listener is not assumed to run on the UI thread, so
									// drawing is posted there.
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showRoleCard(data.toString());
										}
									});
								}
							}
						}
					});
					NetSceneQueue.getInstance().addScene(roleCardScene);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The cast assumes the hosting activity is MainActivity.
		case R.id.tgt_id_toolbox_small_avatar: {
			((MainActivity) getActivity()).toggleDrawer();
			break;
		}
		case R.id.tgt_toolbox_iv_scanner: {
			// Scan login is offered only for f_gameType 0; the toast says only PC games support
			// it.
			if (selectedGame.f_gameType != 0) {
				showToast("只有PC游戏才支持扫码登录");
				return;
			}
			List<Role> accounts = RoleManager.getInstance().getAccountsByGameId(selectedGame.f_gameId);
			// Without a bound account a dialog is shown, and its right button passes a click on to
			// tgt_toolbox_tv_no_role before dismissing.
			if (accounts == null || accounts.size() <= 0) {
				final CustomDialogFragment dialog = new CustomDialogFragment();
				dialog.setTitleText("绑定账号提示");
				dialog.setMessageText("扫码登录功能需要先绑定QQ账号");
				dialog.setRightText("绑定QQ帐号");
				dialog.setLeftText("看看其他的");
				dialog.setRightTextColor(R.color.r_btn_orange_orange);
				dialog.setRightClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getView() != null) {
							getView().findViewById(R.id.tgt_toolbox_tv_no_role).performClick();
						}
						dialog.dismiss();
					}
				});
				dialog.show(getFragmentManager(), "CustomDialogFragment");
			} else {
				// The account stored for this game is preferred; if none is stored, the first
				// bound account's uin is used.
				String account = UserConfigManager.getInstance().getString("key_current_selected_account_" + selectedGame.f_gameId);
				if (TextUtils.isEmpty(account)) {
					account = accounts.get(0).f_uin;
				}
				Intent intent = new Intent(getActivity(), ScannerCodeActivity.class);
				intent.putExtra("account", account);
				intent.putExtra("game_ID", selectedGame.f_gameId);
				startActivity(intent);
				StatReporter.reportScannerClick();
			}
			break;
		}
		case R.id.dc_role_avatar: {
			// For games with f_role set or game type 1 the account screen opens with no game id;
			// otherwise current_gameId carries this game's id.
			if (selectedGame.f_role || selectedGame.f_gameType == 1) {
				Intent intent = new Intent(getActivity(), AccountManageActivity2.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), AccountManageActivity2.class);
				intent.putExtra("current_gameId", selectedGame.f_gameId);
				startActivity(intent);
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Each handled case posts its work to the UI thread, and only while isActive is set and an
	 * activity is attached. Other registered ids, such as game add, game delete and game selection
	 * changes, reach default and do nothing here.
	 */
	@Override
	public void eventProc(EventId eventId, final Object data) {
		switch (eventId) {
		case ON_STG_GAME_MOD: {
			if (isActive && getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// data must be a List<GameItem>; a wrong type or a null f_gameConfig
							// on a matching item throws, and the catch below skips the update.
							List<GameItem> items = (List<GameItem>) data;
							for (GameItem game : items) {
								if (selectedGame != null && game.f_gameId == selectedGame.f_gameId) {
									// The list is rebuilt only when the selected game's config
									// string changed, with isRsv false so no RoleInfoScene is
									// queued and the first entry's background is applied.
									if (!game.f_gameConfig.equals(selectedGame.f_gameConfig)) {
										loadGameConfig(selectedGame.f_gameId, false);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			break;
		}
		case ON_STG_ROLE_ADD:
		case ON_STG_ROLE_MOD:
		case ON_STG_ROLE_DEL: {
			if (isActive && getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (selectedGame != null) {
							// With isRsv false a role card request is sent only when no card is
							// cached for the main role.
							refreshRoles(selectedGame.f_gameId, false);
						}
					}
				});
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Draws a role card from its JSON: empty input leaves the progress view showing; otherwise the
	 * avatar is loaded from data.roleIcon and the previous card view is replaced by a new
	 * BaseRoleCardView for the selected game. Because the info area is shown and the spinner
	 * hidden before parsing, malformed JSON leaves the old card visible without a spinner.
	 */
	private void showRoleCard(String json) {
		try {
			View roleProgress = getView().findViewById(R.id.role_frame_progress);
			if (TextUtils.isEmpty(json)) {
				roleProgress.setVisibility(View.VISIBLE);
			} else {
				final ViewGroup roleInfoView = (ViewGroup) getView().findViewById(R.id.dc_role_info);
				roleInfoView.setVisibility(View.VISIBLE);
				roleProgress.setVisibility(View.GONE);
				JSONObject jsonObj = new JSONObject(json);
				String roleIcon = jsonObj.getJSONObject("data").optString("roleIcon");
				ImageView roleAvatar = (ImageView) getView().findViewById(R.id.dc_role_avatar);
				ImageLoader.getInstance().displayImage(roleIcon, roleAvatar, avatarOptions);
				// Clearing first keeps exactly one card child in the info area across repeated
				// refreshes.
				if (roleInfoView.getChildCount() > 0) {
					roleInfoView.removeAllViews();
				}
				final BaseRoleCardView cardView = BaseRoleCardView.create(selectedGame.f_gameId, 2, getActivity());
				cardView.bindData(json, selectedGame.f_gameId, 1, 0);
				roleInfoView.addView(cardView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Puts the header in its empty state: card and spinner hidden, notice text shown, and the
	 * avatar set to the add-avatar drawable and made visible again, since showRoleInfo hides it
	 * while loading.
	 */
	private void showNoRoleView() {
		final View roleInfoView = getView().findViewById(R.id.dc_role_info);
		final View roleProgress = getView().findViewById(R.id.role_frame_progress);
		final View noticeText = getView().findViewById(R.id.dc_notice_text);
		final View roleAvatar = getView().findViewById(R.id.dc_role_avatar);
		roleInfoView.setVisibility(View.GONE);
		roleProgress.setVisibility(View.GONE);
		noticeText.setVisibility(View.VISIBLE);
		((ImageView) roleAvatar).setImageResource(R.drawable.discover_add_avatar);
		roleAvatar.setVisibility(View.VISIBLE);
	}
	
}
