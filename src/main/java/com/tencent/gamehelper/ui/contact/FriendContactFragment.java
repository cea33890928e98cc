/*
 * Shows a two-pane contact browser: the left list holds the categories that pageManager builds for
 * the current role, and the right pinned-header list holds the items of the selected category.
 * refreshData(boolean) loads categories, showCurrentCategory clamps the selection, and
 * updateCategoryView then fills items. It does this either page by page through loadPage, driven
 * by scrolling for category type 2, or in one go through pageManager.searchPage for the other
 * types. Storage and account events, search edits and a local broadcast all lead back into
 * refreshData or a posted category click on the UI thread. Long presses open per-type popups that
 * queue network scenes. The state shared across these paths is categories, selectedIndex, items,
 * page, loadingMore and allLoaded. onViewCreated must build the views before registerEvents runs,
 * because that first refresh writes to the adapters and emptyView.
 */
package com.tencent.gamehelper.ui.contact;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.BlacklistRemoveScene;
import com.tencent.gamehelper.netscene.UnfollowScene;
import com.tencent.gamehelper.netscene.DeleteStrangerScene;
import com.tencent.gamehelper.netscene.RoleFriendShipScene;
import com.tencent.gamehelper.netscene.GroupMembersScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.SendDelFriendScene;
import com.tencent.gamehelper.netscene.RoleSyncScene;
import com.tencent.gamehelper.netscene.GameNoticeScene;
import com.tencent.gamehelper.netscene.GameInfoScene;
import com.tencent.gamehelper.netscene.GameRoleListScene;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.ui.adapter.SectionedAdapter;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.chat.InvokeGroupChatActivity;
import com.tencent.gamehelper.ui.personhomepage.RemarkActivity;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.PinnedHeaderListView;
import com.tencent.gamehelper.view.PopupHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives storage and account events through eventProc once registerEvents has subscribed it,
 * until onDestroyView removes every listener.
 */
public class FriendContactFragment extends BaseContactFragment implements EventListener {
	
	/**
	 * Created in registerEvents; onDestroyView calls removeAll on it, so events stop reaching a
	 * destroyed view.
	 */
	private EventCenter2 eventCenter;
	/**
	 * Platform account id read afresh on every refreshData(boolean) and handed to
	 * pageManager.setPageId.
	 */
	private Long userId;
	private View emptyViewFrame;
	private TextView emptyView;
	private ListView categoryList;
	private PinnedHeaderListView contactList;
	
	/**
	 * Used only by category type 2. updateCategoryView treats 0 as a fresh start and bumps it to 1
	 * before the first request, and pageLoadListener steps it back by one when a page parses to no
	 * contacts.
	 */
	private int page;// 分页从0开始,之后的加载页从1开始，往上加
	/**
	 * loadingMore blocks a second page request while one is in flight; allLoaded becomes true once
	 * the server's pageCount is reached, and the scroll listener then drops the footer.
	 */
	private boolean loadingMore = false, allLoaded = false;
	private EditText searchEdit;
	
	/**
	 * Holds the last dialog opened by showConfirmDialog so the confirm handlers can dismiss it
	 * before sending their request.
	 */
	private CustomDialogFragment confirmDialog;
	private LinearLayout groupHeader;
	
	/**
	 * Latest long-press popup; every popup button handler dismisses it before acting.
	 */
	private PopupWindow popupWindow;
	
	/**
	 * The group-chat button moves between leftLayout and the category list footer, so its original
	 * layout params are kept in invokeLayoutParams for re-adding it.
	 */
	private View invokeGroupChatView;
	private ViewGroup.LayoutParams invokeLayoutParams;
	private RelativeLayout leftLayout;
	
	/**
	 * Handles the local "set_to_blacklist_selection" broadcast by jumping to the first category
	 * whose page still has more data.
	 */
	private BroadcastReceiver blacklistReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals("set_to_blacklist_selection")) {

				// Becomes true once a category with more data is found; it decides whether the
				// fallback below rebinds the current selection.
				boolean hasData = false;
				if (categories != null && categories.size() > 0 && pageManager != null
						&& pageManager.getPages() != null) {	

					// Walks categories in order, binding each one to its page, and stops at the
					// first page that reports hasMore.
					for (int i = 0; i < categories.size(); i++) {
						ContactCategory category = categories.get(i);
						ContactPage page = pageManager.getPages().get(category.type);
						page.setCategory(category);
						if (pageManager.getPages().get(category.type).hasMore()) {
							final int position = i;
							hasData = true;
							// The click is posted so it runs after the current message, through
							// the same listener a user tap would trigger, which resets paging and
							// reloads the right list.
							categoryList.post(new Runnable(){
								@Override
								public void run() {
									categoryList.performItemClick(null, position, categoryAdapter.getItemId(position));	
								}
							});							
							break;
						}
					}
					// When no page has more data, the selected category is only rebound to its
					// page and the view is left as it was.
					if (!hasData) {
						ContactCategory category = categories.get(selectedIndex);
						ContactPage page = pageManager.getPages().get(category.type);
						page.setCategory(category);
					}
				}
			}

		};	
	};
	
	
	/**
	 * Factory that hands the handler to setHandlerAndKey; that handler later receives the 10001
	 * and 10003 messages this fragment sends.
	 */
	public static FriendContactFragment newInstance(Handler handler, String title) {
		FriendContactFragment f = new FriendContactFragment();
		f.setHandlerAndKey(handler, title);
		return f;
	} 

	/**
	 * pageManager is created in the constructor so it exists before any view callback; the
	 * ContactCache callback is what pageLoadListener uses for setOwner and parseContacts.
	 */
	public FriendContactFragment() {
		super();
		pageManager = new FriendListLoader();
		pageManager.setCallback(new ContactCache());
	}
	
	/**
	 * This fragment never selects a role by id and always reports false.
	 */
	@Override
	public boolean selectRoleById(long targetId) {
		return false;
	}
	
	/**
	 * attachToRoot is false because the fragment manager attaches the returned view itself.
	 */
	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		View contentView = pInflater.inflate(R.layout.contact_list_layout, pContainer, false);
		return contentView;
	}
	
	@Override
	public void onViewCreated(View pContentView, Bundle pSavedInstanceState) {
		// Order matters: registerEvents ends in refreshData, which notifies the adapters and sets
		// emptyView, so initViews has to run first.
		super.onViewCreated(pContentView, pSavedInstanceState);
		initViews(pContentView);
		registerEvents();

		IntentFilter filter = new IntentFilter("set_to_blacklist_selection");
		// Paired with the unregisterReceiver call in onDestroyView.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(blacklistReceiver, filter);
	}
	
	/**
	 * Re-applies the header rule on return to the screen: the group header shows only for category
	 * types 1 and 2, the same rule used on category click and on account switch.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(categories != null && selectedIndex < categories.size()){
			ContactCategory category = categories.get(selectedIndex);
			if(category.type == 1 || category.type == 2){
				groupHeader.setVisibility(View.VISIBLE);
			}
			else{
				groupHeader.setVisibility(View.GONE);
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void initViews(View pContentView) {
		
		
		// The category adapter and item adapter come from BaseContactFragment; this method only
		// binds them to the inflated lists.
		categoryList = (ListView)pContentView.findViewById(R.id.contact_category_list);
		categoryList.setAdapter(categoryAdapter);
		
		invokeGroupChatView = pContentView.findViewById(R.id.ll_invoke_group_chat);
		invokeLayoutParams = invokeGroupChatView.getLayoutParams();
		
		leftLayout = (RelativeLayout) pContentView.findViewById(R.id.ll_left);
		// When checkFunctionLimit(5) is false the button is hidden. Otherwise adjustInvokeButton
		// is posted so it runs after layout, when the row heights and the button's top are
		// measured.
		if(!RoleManager.getInstance().checkFunctionLimit(5)){
			invokeGroupChatView.setVisibility(View.GONE);
		}
		else{
			invokeGroupChatView.setVisibility(View.VISIBLE);
			
			leftLayout.post(new Runnable() {
				
				@Override
				public void run() {
					adjustInvokeButton();
				}
			});
		}
		
		searchEdit = (EditText) pContentView.findViewById(R.id.edit_text);
		// Every edit goes through searchWatcher, which forwards the trimmed text to
		// onSearchTextChanged.
		searchEdit.addTextChangedListener(searchWatcher);
		
		LinearLayout llSearch = (LinearLayout) pContentView.findViewById(R.id.ll_search);
		llSearch.setVisibility(View.VISIBLE);
		
		pContentView.findViewById(R.id.ll_group_chat).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),InvokeGroupChatActivity.class);
				startActivity(intent);
			}
		});
		
		pContentView.findViewById(R.id.ll_add_friend).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SearchFriendActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
		groupHeader = (LinearLayout) pContentView.findViewById(R.id.contact_group_header);
		
		// Opens a chat with the selected category's contact using chat type 1; the role key is -1
		// when no current role exists, and nothing happens when the category has no contact.
		groupHeader.findViewById(R.id.contact_target_item_set_join).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Contact group = categories.get(selectedIndex).con;
				if (group != null) {
					Intent intent = new Intent(getActivity(),ChatActivity.class);

					intent.putExtra("KEY_CHAT_SCENES", "GAME_CHAT_SCENES");

					intent.putExtra("key_chat_type", 1);
					intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", group.f_roleId);
					
					Role currentRole = AccountMgr.getInstance().getCurrentRole();
					long roleId = -1;
					if(null != currentRole) {
						roleId = currentRole.f_roleId;
					}
					intent.putExtra("KEY_CHAT_ROLE_PRIMARY_KEY", roleId);
					startActivity(intent);
				}
			}
		});
		
		contactList = (PinnedHeaderListView)pContentView.findViewById(R.id.contact_target_single_list);
		// itemAdapter reads the shared items list, so every change to items below is followed by
		// notifyDataSetChanged.
		contactList.setAdapter(itemAdapter);
		
		
		
		emptyViewFrame = pContentView.findViewById(R.id.contact_empty_view_frame);
		emptyView = (TextView)pContentView.findViewById(R.id.contact_empty_view);
		
		// The skin is applied only when the fragment's view is already available.
		if(getView() != null){
			SkinManager.getInstance().applySkin(R.layout.contact_list_layout, getView());
		}
		
		// The frame is shown in place of the list whenever the item adapter is empty; its text is
		// set per category in updateCategoryView.
		contactList.setEmptyView(emptyViewFrame);
		
		// Runs both for taps and for the performItemClick calls posted by the broadcast receiver
		// and onSearchTextChanged. The range check makes a posted click with a stale index do
		// nothing.
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if(categories.size() == 0 || position >= categories.size()){
					return;
				}
				
				
				// Resetting page to 0 makes updateCategoryView start a paged category from page 1
				// again instead of appending cached results.
				page = 0;
				selectedIndex = position;
				categoryAdapter.notifyDataSetChanged();
				items.clear();
				itemAdapter.notifyDataSetChanged();
				ContactCategory currentCategory = categories.get(selectedIndex);
				// A type 1 category asks the server for its group members each time it is
				// selected.
				if(currentCategory.type == 1) {
					Role role = AccountMgr.getInstance().getCurrentRole();
					GroupMembersScene scene = new GroupMembersScene(role, currentCategory.con);
					NetSceneQueue.getInstance().doScene(scene);
				}
				if(currentCategory.type == 1 || currentCategory.type == 2){
					groupHeader.setVisibility(View.VISIBLE);
				}
				else{
					groupHeader.setVisibility(View.GONE);
				}
				// Grouped pages are rebuilt with refresh before updateCategoryView reads them.
				ContactPage visible = pageManager.getPages().get(currentCategory.type);
				visible.setCategory(currentCategory);
				if(visible.isGrouped()) {
					visible.refresh();
				}
				updateCategoryView();
			}
		});	
		
		contactList.setOnSectionItemClickListener(new PinnedHeaderListView.OnSectionItemClickListener(){

			@Override
			public void onHeaderClick(AdapterView<?> parent, View view, int section, int header, long id) {
				// The list position of the tapped view is passed along so the adapter can resolve
				// the object behind the row.
				int position = parent.getPositionForView(view);
				Object tag = itemAdapter.getItemAt(section, header, position);
				handleItemClick(tag);
			}

			// Row taps are handled in onHeaderClick; this callback is left empty.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});	
		contactList.setOnSectionItemLongClickListener(new PinnedHeaderListView.OnSectionItemLongClickListener(){

			@Override
			public boolean onHeaderLongClick(AdapterView<?> parent, View view, int section, int position, long id) {
				
				// Rows tagged as SectionItem consume the long press without showing a popup.
				if (view.getTag() instanceof ContactSectionItems.SectionItem) {
					return true;
				}
				
				if(getActivity() != null){
					// friendReq comes from the game's JSON param and stays 0 if parsing fails;
					// only the type 0 branch reads it.
					GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
					int friendReq = 0;
					try {
						JSONObject param = new JSONObject(gameInfo.f_param);
						friendReq = param.optInt("friendReq", 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					ContactCategory category = categories.get(selectedIndex);
					
					int headerPosition = parent.getPositionForView(view);
					// The tag is an AppContact or a Contact depending on the category; each branch
					// below casts it to the type it expects.
					final Object tag = itemAdapter.getItemAt(section, position, headerPosition);
					
					// Type 4: the first button asks for confirmation and then sends UnfollowScene.
					// On success GameRoleListScene is queued with the current game id, or 0 when
					// no game info exists. The second button opens the user remark screen.
					if (category.type == 4) {
						popupWindow = PopupHelper.showPopup(getActivity(), view,
								"取消关注", "备注", new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										popupWindow.dismiss();
										
										View.OnClickListener listener = new View.OnClickListener(){
											@Override
											public void onClick(View v) {
												if(null != confirmDialog){
													confirmDialog.dismiss();
												}
												AppContact appContact = (AppContact)tag;
												
												UnfollowScene scene = new UnfollowScene(appContact.f_userId);
												scene.setOnNetEndListener(new OnNetEndListener() {
													
													@Override
													public void onNetEnd(int errCode, int errType, String msg, JSONObject respData, Object reqData) {
														if(errCode == 0 && errType == 0){
															int gameId = 0;
															GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
															if(null != gameItem) {
																gameId = gameItem.f_gameId;
															}
															GameRoleListScene scene = new GameRoleListScene(gameId);
															NetSceneQueue.getInstance().doScene(scene);
														}
													}
												});
												NetSceneQueue.getInstance().doScene(scene);
											}
										};
										
										showConfirmDialog("请确认是否取消关注", listener);
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										popupWindow.dismiss();
										AppContact appContact = (AppContact) tag;
										RemarkActivity.startUserRemark(getActivity(),
												appContact.f_userId);
									}
								});
					} else if (category.type == 6) {
						popupWindow = PopupHelper.showPopup(getActivity(), view,
								"取消黑名单", "备注", new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										popupWindow.dismiss();
										if (tag instanceof AppContact) {
											final AppContact appContact = (AppContact)tag;
											BlacklistRemoveScene scene = new BlacklistRemoveScene(appContact.f_userId);
											scene.setOnNetEndListener(new OnNetEndListener() {
												
												@Override
												public void onNetEnd(int errCode, int errType, String msg, JSONObject respData, Object reqData) {
													if(errCode == 0 && errType == 0){
														int gameId = 0;
														GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
														if(null != gameItem) {
															gameId = gameItem.f_gameId;
														}
														GameRoleListScene scene = new GameRoleListScene(gameId);
														NetSceneQueue.getInstance().doScene(scene);
													}
												}
											});
											NetSceneQueue.getInstance().doScene(scene);
										}
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										popupWindow.dismiss();
										AppContact appContact = (AppContact)tag;
										RemarkActivity.startUserRemark(getActivity(), appContact.f_userId);
									}
								});						
					} else if (category.type == 5) {
						popupWindow = PopupHelper.showPopup(getActivity(), view,
								"删除陌生人", "备注", new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										popupWindow.dismiss();
										RoleFriendShipStorage storage;
										if (tag instanceof AppContact) {
											AppContact appContact = (AppContact)tag;
											DeleteStrangerScene scene = new DeleteStrangerScene(appContact.f_userId);
											NetSceneQueue.getInstance().doScene(scene);
										} else if (tag instanceof Contact) {
											Contact contact = (Contact)tag;
											Role role = AccountMgr.getInstance().getCurrentRole();
											if(role != null){
												RoleFriendShip rfs = RoleFriendShipManager.getInstance().getShipByRoleContact(role.f_roleId, contact.f_roleId);
												storage = RoleFriendShipStorage.getInstance();
												storage.del(rfs);
											}
										}									
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										popupWindow.dismiss();
										if (tag instanceof AppContact) {
											AppContact appContact = (AppContact)tag;
											RemarkActivity.startUserRemark(getActivity(), appContact.f_userId);
										} else if (tag instanceof Contact) {
											Contact contact = (Contact)tag;										    
											RemarkActivity.startRoleRemark(getActivity(), contact.f_userId, contact.f_roleId);
										}
									}
								});
						
					} else if (category.type == 0 && friendReq == 1) {
						final Contact friend = (Contact)tag;
						Role role = AccountMgr.getInstance().getCurrentRole();
						int notDel = 0;
						if(null != role) {
							RoleFriendShipManager manager = RoleFriendShipManager
									.getInstance();
							RoleFriendShip friendShip = manager.getShipByRoleContact(role.f_roleId, friend.f_roleId);
							if (friendShip != null) {
								notDel = friendShip.f_notDel;
							}
						}
						
						if(notDel == 0) {
							popupWindow = PopupHelper.showPopup(getActivity(), view,
									"删除游戏好友", "备注", new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											popupWindow.dismiss();
											
											View.OnClickListener listener = new View.OnClickListener(){
												@Override
												public void onClick(View v) {
													if(null != confirmDialog){
														confirmDialog.dismiss();
													}
													GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
													Role role = AccountMgr.getInstance().getCurrentRole();
													
													// -1L is sent as the role id when there is no
													// current role.
													SendDelFriendScene scene = new SendDelFriendScene(gameInfo.f_gameId,
															null == role ? -1L : role.f_roleId, friend.f_roleId);
													scene.setOnNetEndListener(new OnNetEndListener() {
														
														@Override
														public void onNetEnd(int errCode, int errType, String msg, JSONObject respData, Object reqData) {
															// On success the local friendship record is removed
															// through del(rfs, true); on any failure the server
															// message is shown in a toast.
															if(errCode == 0 && errType == 0){
																Role role = AccountMgr.getInstance().getCurrentRole();
																if(role != null){
																	RoleFriendShip rfs = RoleFriendShipManager.getInstance().getShipByRoleContact(role.f_roleId, friend.f_roleId);
																	if(null != rfs) {
																		RoleFriendShipStorage storage = RoleFriendShipStorage.getInstance();
																		storage.del(rfs, true);
																	}
																}
															}
															else{
																Toast.makeText(MainApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
															}
														}
													});
													NetSceneQueue.getInstance().doScene(scene);
												}
											};
											
											showConfirmDialog("请确认是否删除好友", listener);	
										}
									}, new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											popupWindow.dismiss();									    
											RemarkActivity.startRoleRemark(getActivity(), friend.f_userId, friend.f_roleId);
										}
									});
						}
					} else if(category.type == 8){
						popupWindow = PopupHelper.showSingleButtonPopup(getActivity(), view,
								"备注", new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										popupWindow.dismiss();
										Contact temp = (Contact)tag;
										RemarkActivity.startRoleRemark(getActivity(), temp.f_userId, temp.f_roleId);
									}
								});
					}
				}
				
				// Returning true consumes the long press in every case, including when no popup
				// was shown.
				return true;
			}

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Plain item long clicks are consumed and do nothing.
				return true;
			}
			
		});
		// Over-scroll glow is turned off only where the platform supports it, API 9 and up.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD)
		{
			categoryList.setOverScrollMode(View.OVER_SCROLL_NEVER);

			contactList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		
	}
	
	/**
	 * True while the group-chat button is a child of leftLayout and false once it lives in the
	 * category list footer; the account-switch handler resets it.
	 */
	boolean invokeInOriginalPosition = true;
	/**
	 * Moves the group chat button into the category list footer when the categories would overlap it.
	 */
	private void adjustInvokeButton() {
		// Sums the heights of the category rows currently laid out and compares them with the
		// button's top. For example, five rows of 120px give 600; a top of 500 overlaps, so the
		// button moves, while a top of 700 only clears the background.
		int height = 0;
		for (int i = 0; i < categoryList.getChildCount(); i++) {
			height += categoryList.getChildAt(i).getHeight();
		}
		
		int top = invokeGroupChatView.getTop();
		if (top < height) {
			// The move happens once; later calls while it is in the footer change nothing.
			if (invokeInOriginalPosition) {
				leftLayout.removeView(invokeGroupChatView);
				// A ListView footer needs AbsListView.LayoutParams, so they are built from the
				// saved params to keep the original width and height.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(invokeLayoutParams);
				invokeGroupChatView.setLayoutParams(params);
				invokeGroupChatView.setBackgroundColor(0xffeeeff3);
				categoryList.addFooterView(invokeGroupChatView);
				invokeInOriginalPosition = false;
			}
		} else {
			// With no overlap the button sits over its own layout and its background is made
			// transparent.
			invokeGroupChatView.setBackgroundColor(0);
		}
	}
	
	private boolean hasSearchText() {
		// Whitespace-only input counts as no search because getSearchText trims.
		return !TextUtils.isEmpty(getSearchText());
	}
	
	private String getSearchText() {
		// Returns an empty string before initViews has found the edit box.
		return searchEdit != null ? searchEdit.getText().toString().trim() : "";
	}
	
	/**
	 * Reports to the handler with message 10003 whether search text is present, as a Boolean
	 * object, and drops focus once the box is empty.
	 */
	private TextWatcher searchWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (hasSearchText()) {
				Message msg = handler.obtainMessage(10003, true);
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage(10003, false);
				handler.sendMessage(msg);
				searchEdit.clearFocus();
			}
			// The trimmed text is passed on, so leading or trailing spaces never reach the search.
			FriendContactFragment.this.onSearchTextChanged(getSearchText(), start, before, count);			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	
	/**
	 * Subscribes to the storage and account events that eventProc handles, then does the first
	 * load.
	 */
	private void registerEvents() {
		eventCenter = new EventCenter2();
		eventCenter.addListener(EventId.ON_ACCOUNT_SWITCH, this);
		eventCenter.addListener(EventId.ON_STG_ROLEFRIENDSHIP_ADD, this);
		eventCenter.addListener(EventId.ON_STG_ROLEFRIENDSHIP_MOD, this);
		eventCenter.addListener(EventId.ON_STG_ROLEFRIENDSHIP_DEL, this);
		eventCenter.addListener(EventId.ON_STG_CONTACT_MOD, this);
		eventCenter.addListener(EventId.ON_STG_APPCONTACT_MOD, this);
		eventCenter.addListener(EventId.ON_STG_APPFRIENDSHIP_ADD, this);
		eventCenter.addListener(EventId.ON_STG_APPFRIENDSHIP_DEL, this);
		eventCenter.addListener(EventId.ON_STG_APPFRIENDSHIP_MOD, this);
		eventCenter.addListener(EventId.ON_GAMEFRIEND_UPDATE, this);
		eventCenter.addListener(EventId.ON_STG_SNSFRIENDSHIP_ADD, this);
		eventCenter.addListener(EventId.ON_STG_SNSFRIENDSHIP_MOD, this);
		eventCenter.addListener(EventId.ON_STG_SNSFRIENDSHIP_DEL, this);	
		eventCenter.addListener(EventId.ON_STG_GROUPMEMBERSHIP_ADD, this);
		eventCenter.addListener(EventId.ON_STG_GROUPMEMBERSHIP_MOD, this);
		eventCenter.addListener(EventId.ON_STG_GROUPMEMBERSHIP_DEL, this);
		
		eventCenter.addListener(EventId.ON_STG_ROLE_REMARK_ADD, this);
		eventCenter.addListener(EventId.ON_STG_ROLE_REMARK_MOD, this);
		eventCenter.addListener(EventId.ON_STG_ROLE_REMARK_DEL, this);
		
		eventCenter.addListener(EventId.ON_STG_USER_REMARK_ADD, this);
		eventCenter.addListener(EventId.ON_STG_USER_REMARK_MOD, this);
		eventCenter.addListener(EventId.ON_STG_USER_REMARK_DEL, this);
		
		// Selection is reset to the first tab only when no categories exist yet; a re-created view
		// keeps the previous selection.
		if(categories.size() > 0 ) {
			refreshData(false);
		} else {
			refreshData(true);
		}
	}
	
	/**
	 * 刷新数据
	 * 
	 * @param clearSelection 是否切换到默认tab 
	 */
	public void refreshData(boolean clearSelection) {
		// Called after every data or search change; it rebinds pageManager to the current account
		// and role before rebuilding anything.
		this.userId = Long.valueOf(AccountMgr.getInstance().getPlatformAccountInfo().userId);
		Role role = AccountMgr.getInstance().getCurrentRole();
		pageManager.setRole(role);
		pageManager.setPageId(userId);
		// Without a current role, both lists are emptied and no categories are loaded.
		if (role == null) {
			categories.clear();
			items.clear();
			categoryAdapter.notifyDataSetChanged();
			itemAdapter.notifyDataSetChanged();
		} else if(!hasSearchKey()) {
			 loadCategories(role, clearSelection);
		} else {
			// With a search key, a reset reloads the categories and then re-applies the filter;
			// otherwise only the filter is re-applied to the existing categories.
			if(clearSelection){
				loadCategories(role, clearSelection);
				onSearchTextChanged(searchKey, 0, 0, 0);
			}
			else{
				onSearchTextChanged(searchKey, 0, 0, 0);
			}
		}


	}
	
	/**
	 * isReset decides whether selection jumps to 0; otherwise the old index is kept and clamped in
	 * showCurrentCategory.
	 */
	private void loadCategories(Role role, boolean isReset) {
		pageManager.refresh();
		categories = pageManager.getCategories();
		if (categories != null && categories.size() > 0) {
			if(isReset){
				selectedIndex = 0;
			}
			items.clear();
			showCurrentCategory();
		} else {
			// An empty category list still resets the index, so later reads start from 0.
			selectedIndex = 0;
			items.clear();
			categoryAdapter.notifyDataSetChanged();
			itemAdapter.notifyDataSetChanged();
		}
	}
	
	private void showCurrentCategory() {
	    // Clamps a stale index: for example, index 4 with three categories falls back to 0.
	    if (selectedIndex < 0 || selectedIndex >= categories.size()) {
	        selectedIndex = 0;
	    }
	    categoryAdapter.notifyDataSetChanged();
	    updateCategoryView();
	}
	
	/**
	 * Binds the selected category to its page, sets the empty text, and fills items in either
	 * paged or search mode.
	 */
	private void updateCategoryView() {
		Map<Integer, ContactPage> pages = pageManager.getPages();
		ContactCategory category = categories.get(selectedIndex);
		ContactPage visible = pages.get(category.type);
		visible.setCategory(category);
		emptyView.setText(pages.get(category.type).getEmptyText());
		
		// Type 2 is the only paged category and the only one that uses the scroll listener.
		if (category.type == 2) {
			contactList.setOnScrollListener(scrollListener);
			// When page is 0, page becomes 1, allLoaded is cleared, a loading footer is added if
			// the list is empty, and page 1 is requested. Otherwise the page's cached results,
			// searched with an empty key, are appended to items.
			if (page == 0) {
				page++;
				allLoaded = false;
				if(items.size() <= 0){
					addFooter();
				}
				loadingMore = true;
				loadPage(page);
			} else {
				List list = pages.get(category.type).getSearchResults("");
				items.addAll(list);	
			}
			
			contactList.setPinHeaders(false);
		} else {
			// The scroll listener is removed so other categories never trigger page loads.
			contactList.setOnScrollListener(null);
			String search = getLowerSearchKey();
			if(pages.containsKey(category.type)){
				// Items are replaced with the page's results for the lower-cased search key; a
				// category with no page shows an empty list.
				items = pageManager.searchPage(pages.get(category.type), category, search);
			}
			else{
				items = new ArrayList<>();
			}
			if (pages.containsKey(category.type)) {
				// Section headers stay pinned only when the page reports pending data.
				if (pages.get(category.type).hasPendingData()) {
					contactList.setPinHeaders(true);
				} else {
					contactList.setPinHeaders(false);	
				}				
			} else {
				contactList.setPinHeaders(false);	
			}
		}

		itemAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Drives paging for type 2. Each scroll adds or removes the footer according to allLoaded, and
	 * when the last visible row is the adapter's last row and no load is running, it requests the
	 * next page. For example, with an adapter count of 21, reaching position 20 loads page+1.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {


			// Nothing happens before any items exist, so the first page is started by
			// updateCategoryView, not by scrolling.
			if(categories == null || categories.size() <= 0 || items.size() <= 0){
				return;
			}
			
			if (allLoaded) {
				if (items != null && items.size() > 0) {
					removeFooter();
				}
			} else {
				if(items != null && items.size() > 0) {
					addFooter();
				}
				
				if(contactList.getLastVisiblePosition() == contactList.getAdapter().getCount() - 1 && !loadingMore) {
					loadingMore = true;
					page++;
					loadPage(page);
				}
			}
		}
	};
	
	/**
	 * The footer is a SectionPosition with value -1 appended to items; checking the last element
	 * keeps it from being added twice.
	 */
	public void addFooter() {
		if (items == null) {
			items = new ArrayList<>();
		}
		if (items.size() > 0) {
			Object obj = items.get(items.size() - 1);
			if (obj instanceof SectionedAdapter.SectionPosition && ((SectionedAdapter.SectionPosition)obj).value == -1) {
				return;
			}
		}
		SectionedAdapter.SectionPosition footer = new SectionedAdapter.SectionPosition();
		footer.value = -1;
		items.add(footer);
		itemAdapter.notifyDataSetChanged();
	}
	
	public void removeFooter() {
		// Removes the footer only when the last element is that -1 sentinel; any other tail is
		// left untouched.
		if (items == null || items.size() == 0) {
			return;
		}
		Object obj = items.get(items.size() - 1);
		if (obj instanceof SectionedAdapter.SectionPosition) {
			SectionedAdapter.SectionPosition footer = (SectionedAdapter.SectionPosition)obj;
			if (footer.value == -1) {
				items.remove(footer);
				itemAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * The page is rebound to the selected category before loading, and the result arrives in
	 * pageLoadListener.
	 */
	private void loadPage(int page) {
		ContactCategory category = categories.get(selectedIndex);
		Map<Integer, ContactPage> pages = pageManager.getPages();
		pages.get(category.type).setCategory(category);
		pages.get(category.type).loadPage(page, pageLoadListener);
	}
	
	
    
    /**
     * The right button runs the given listener; the dialog is stored so that listener can dismiss
     * it.
     */
    private void showConfirmDialog(String message, View.OnClickListener rightListener){
		confirmDialog = new CustomDialogFragment();
		confirmDialog.setTitleText("提示");
		confirmDialog.setMessageText(message);
		confirmDialog.setRightClickListener(rightListener);
		confirmDialog.show(getFragmentManager(), "confirm_dialog");
	}
	
	/**
	 * Handles each finished page request. It sends 10001 to the handler for both success and
	 * failure, then applies the data on the UI thread.
	 */
	private OnNetEndListener pageLoadListener = new OnNetEndListener() {
	
		@Override
		public void onNetEnd(int errCode, int errType, String msg,
				final JSONObject respData, final Object reqData) {
			handler.sendEmptyMessage(10001);
			if(errCode == 0 && errType == 0){
				
				if(getActivity() != null){
					getActivity().runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Role currentRole = AccountMgr.getInstance().getCurrentRole();
							// The response is applied only if it still matches the selected
							// category: the current friendship's f_roleId and f_belongToRoleId
							// must equal those of the request object. Replies for a category the
							// user has left are dropped.
							if(selectedIndex < categories.size() && currentRole != null){
								ContactCategory category = categories.get(selectedIndex);
								if(category.con != null){
									RoleFriendShip currentRoleFriendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(currentRole, category.con.f_roleId);
									if(currentRoleFriendShip != null){
										RoleFriendShip requestFriendShip = (RoleFriendShip)reqData;
										if(currentRoleFriendShip.f_roleId == requestFriendShip.f_roleId && 
												currentRoleFriendShip.f_belongToRoleId == requestFriendShip.f_belongToRoleId){
											if(pageManager.getCallback() == null){
												return;
											}
											
											
											JSONObject data = respData.optJSONObject("data");
											// The online text defaults to onlineNum plus a fixed
											// suffix and is replaced by the server's onlineNumStr
											// when the response has one.
											String onlineNumStr = data.optInt("onlineNum") + "人在线";
											if(data.has("onlineNumStr")){
												onlineNumStr = data.optString("onlineNumStr");
											}
											int pageCount = data.optInt("pageCount", 0);
											JSONArray list = data.optJSONArray("list");
											
											
											
											// setOwner has to run before parseContacts so the
											// parsed contacts are stored under this friendship.
											pageManager.getCallback().setOwner(requestFriendShip.f_roleId, requestFriendShip.f_belongToRoleId);
											Contact groupChat = ContactManager.getInstance().getContact(category.con.f_roleId);
											if (groupChat != null) {
												groupChat.f_friendGroupCountStr = onlineNumStr;
												ContactStorage.getInstance().update(groupChat, false);
											}
											
											// When a page parses to zero contacts, page steps back
											// by one so the next scroll retries it; for example,
											// an empty page 3 leaves page at 2. Any other count
											// reloads the data with refreshData(false).
											if (0 == pageManager.getCallback().parseContacts(page, list, false)) {

												page = page > 0 ? page - 1 : 0;
												
												if(getActivity() != null){
													getActivity().runOnUiThread(new Runnable(){
														@Override
														public void run() {

															// page 0 after the step back means the first page
															// was empty, so the list is cleared instead of only
															// dropping the footer.
															if(page == 0)
															{
																items.clear();
																itemAdapter.notifyDataSetChanged();
															}
															else
															{
																removeFooter();
															}
														}
													});
												}
											} else {
												if(getActivity() != null){
													getActivity().runOnUiThread(new Runnable(){
														@Override
														public void run() {
															refreshData(false);
														}
													});
												}
											}
											
											
											
											// For example, pageCount 3 with page 3 marks all as
											// loaded, while page 2 does not. loadingMore is
											// cleared so scrolling may request again.
											allLoaded = pageCount <= page;
											loadingMore = false;									
										}
									}
								}
							}
						}
					});
				}
			} else {
				// On failure page is not stepped back, and clearing loadingMore lets the next
				// scroll retry.
				loadingMore = false;
			}

		}
	};	
	
	/**
	 * Undoes the listener and receiver registration made in onViewCreated before the view goes
	 * away.
	 */
	@Override
	public void onDestroyView() {
		eventCenter.removeAll();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(blacklistReceiver);
		super.onDestroyView();
	}
	
	/**
	 * Each case that touches views hops to the UI thread and is skipped when the fragment has no
	 * activity.
	 */
	@Override
	public void eventProc(EventId pEventId, Object pEventObj) {
		switch (pEventId) {
		// An account switch reloads with the selection reset, re-applies the header rule, and
		// re-places the group-chat button for the new account's function limit.
		case ON_ACCOUNT_SWITCH:{
			if(getActivity() != null){
				getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						refreshData(true);
						if(categories != null && selectedIndex < categories.size()){
							ContactCategory category = categories.get(selectedIndex);
							if(category.type == 1 || category.type == 2){
								groupHeader.setVisibility(View.VISIBLE);
							}
							else{
								groupHeader.setVisibility(View.GONE);
							}
						}
						
						// If the feature is now off and the button is in the footer, it is removed
						// from the footer and put back into leftLayout after 2000ms; exceptions
						// from that re-add are ignored.
						if(!RoleManager.getInstance().checkFunctionLimit(5)) {
							invokeGroupChatView.setVisibility(View.GONE);
							if(!invokeInOriginalPosition) {
								invokeInOriginalPosition = true;
								if (categoryList.getFooterViewsCount() > 0) {
									categoryList.removeFooterView(invokeGroupChatView);
								}							
								leftLayout.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										try {
											invokeGroupChatView.setBackgroundColor(0);
											leftLayout.addView(invokeGroupChatView, invokeLayoutParams);
										} catch (Exception e) {
										}
									}
								}, 2000);
							}
						} else {
							// If the feature is on, the button is re-added to leftLayout when it
							// is missing there. It stays INVISIBLE until adjustInvokeButton has
							// run 600ms later, after the new categories are laid out.
							if (invokeInOriginalPosition) {
								if (leftLayout.findViewById(R.id.ll_invoke_group_chat) == null) {
									try {
										leftLayout.addView(invokeGroupChatView, invokeLayoutParams);
									} catch (Exception e) {
									}
								}
							}
							invokeGroupChatView.setVisibility(View.INVISIBLE);
							leftLayout.postDelayed(new Runnable() {
								@Override
								public void run() {
									adjustInvokeButton();
									invokeGroupChatView.setVisibility(View.VISIBLE);
								}
							}, 600);
						}
					}
				});
			}
		}
			break;
		case ON_STG_ROLEFRIENDSHIP_ADD:
		case ON_STG_ROLEFRIENDSHIP_MOD:
		case ON_STG_ROLEFRIENDSHIP_DEL:
			if(getActivity() != null){
				getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						refreshData(false);

					}
				});
			}
			break;
		case ON_STG_CONTACT_MOD:
		case ON_STG_APPCONTACT_MOD:
			if(getActivity() != null){
				getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						refreshData(false);
					}
				});
			}
			break;
		case ON_STG_APPFRIENDSHIP_MOD:
		case ON_STG_APPFRIENDSHIP_ADD:
		case ON_STG_APPFRIENDSHIP_DEL:
		case ON_STG_SNSFRIENDSHIP_ADD:
		case ON_STG_SNSFRIENDSHIP_MOD:
		case ON_STG_SNSFRIENDSHIP_DEL: 
		case ON_STG_GROUPMEMBERSHIP_ADD:
		case ON_STG_GROUPMEMBERSHIP_MOD:
		case ON_STG_GROUPMEMBERSHIP_DEL: {
			if(getActivity() != null){
				getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						refreshData(false);
					}
				});
			}			
			break;
		}
		// Only queues a RoleFriendShipScene for the current role; no view is touched, so there is
		// no hop to the UI thread.
		case ON_GAMEFRIEND_UPDATE:
			Role currentRole = AccountMgr.getInstance().getCurrentRole();
			if(currentRole != null){
				RoleFriendShipScene scene = new RoleFriendShipScene(currentRole);
				NetSceneQueue.getInstance().doScene(scene);
			}
			break;
		// Role remark cases fall through to the user remark cases, and all of them end in
		// refreshData(false).
		case ON_STG_ROLE_REMARK_ADD:
		case ON_STG_ROLE_REMARK_MOD:
		case ON_STG_ROLE_REMARK_DEL:
			
		case ON_STG_USER_REMARK_ADD:
		case ON_STG_USER_REMARK_MOD:
		case ON_STG_USER_REMARK_DEL:
			if(getActivity() != null){
				getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						refreshData(false);
					}
				});
			}
			break;
		default:
			break;
		}
	}	
	
	/**
	 * The superclass runs first; then, with a key, every page is marked as searching, categories
	 * are narrowed to those with visible results, and the previous category stays selected if it
	 * survived. Without a key, searching is switched off and the full category list is rebuilt.
	 */
	@Override
	public void onSearchTextChanged(String pSearchWord, int start, int before, int count) {
		super.onSearchTextChanged(pSearchWord, start, before, count);
		
		if(pageManager == null || pageManager.getPages() == null){
			return;
		}
		
		if (hasSearchKey()) {
			if (categories == null || categories.size() == 0) {
				return;
			}
			ContactCategory currentCategory = categories.get(selectedIndex);	
			// 将各类索引的搜索状态设置为真
			for(int categoryType : pageManager.getPages().keySet()) {
				ContactPage pagetmp = pageManager.getPages().get(categoryType);
				pagetmp.setSearching(true);
			}
			categories = pageManager.filterVisibleCategories(pageManager.getPages(), categories);			
			if (categories.size() != 0) {
				selectedIndex = 0;
				for (int i = 0; i < categories.size(); i++) {
					// The comparison is by identity, so the selection is kept only when
					// filterVisibleCategories returns the same category objects; otherwise it
					// falls to index 0.
					if (currentCategory == categories.get(i)) {
						selectedIndex = i;
						break;
					}
				}
				categoryAdapter.notifyDataSetChanged();
				// The click is posted so the category listener rebuilds the right list once the
				// adapter has taken the filtered categories.
				categoryList.post(new Runnable(){
					@Override
					public void run() {
						categoryList.performItemClick(null, selectedIndex, categoryAdapter.getItemId(selectedIndex));	
					}
				});
			} else {
				// No category matched, so both lists show empty.
				selectedIndex = 0;
				categoryAdapter.notifyDataSetChanged();
				items.clear();
				itemAdapter.notifyDataSetChanged();
			}
		} else {
			for (int categoryType : pageManager.getPages().keySet()) {
				ContactPage page = pageManager.getPages().get(categoryType);
				page.setSearching(false);
			}
			refreshData(false);
		}
	}

	/**
	 * Asks the server for fresh data for the selected category by queueing the scene that matches
	 * its type; the shared listener only sends 10001 to the handler when the request ends. Type 2
	 * restarts local paging instead, type 10 sends 10001 at once, and any other type sends
	 * nothing.
	 */
	@Override
	public void refreshData() {
		
		// Returns silently on an empty list or out-of-range selection, so no 10001 is sent in
		// those cases.
		if (categories == null || categories.size() <= 0) {
			return;
		}
		
		if (selectedIndex < 0 || selectedIndex >= categories.size()) {
			return;
		}
		
		ContactCategory category = categories.get(selectedIndex);
		Role role = AccountMgr.getInstance().getCurrentRole();
		
		final OnNetEndListener l = new OnNetEndListener() {
			
			@Override
			public void onNetEnd(int errCode, int errType, String msg, JSONObject respData, Object reqData) {
				handler.sendEmptyMessage(10001);
			}
		};
		GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
		if (category.type == 0) {
			RoleFriendShipScene scene = new RoleFriendShipScene(role);
			scene.setOnNetEndListener(l);
			NetSceneQueue.getInstance().doScene(scene);
		} else if (category.type == 4) {
			GameInfoScene scene = new GameInfoScene(gameItem.f_gameId);
			scene.setOnNetEndListener(l);
			NetSceneQueue.getInstance().doScene(scene);
		} else if (category.type == 5) {
			GameRoleListScene scene = new GameRoleListScene(gameItem.f_gameId);
			scene.setOnNetEndListener(l);
			NetSceneQueue.getInstance().doScene(scene);			
		} else if (category.type == 6) {
			GameNoticeScene scene = new GameNoticeScene(gameItem.f_gameId);
			scene.setOnNetEndListener(l);
			NetSceneQueue.getInstance().doScene(scene);						
		} else if (category.type == 8) {
			RoleSyncScene scene = new RoleSyncScene(role.f_roleId, role.f_openId);
			scene.setOnNetEndListener(l);
			NetSceneQueue.getInstance().doScene(scene);						
		} else if (category.type == 2) {
			page = 0;
			updateCategoryView();
		} else if (category.type == 1 && category.con != null) {
			GroupMembersScene scene = new GroupMembersScene(role, category.con);
			scene.setOnNetEndListener(l);
			NetSceneQueue.getInstance().doScene(scene);			
		}
		else if (category.type == 10)
		{
			handler.sendEmptyMessage(10001);
		}
	}

	
	/**
	 * Hands the category list to the base class.
	 */
	@Override
	public ListView getLeftListView() {
		return categoryList;
	}

	
	/**
	 * Hands the contact list to the base class.
	 */
	@Override
	public ListView getRightListView() {
		return contactList;
	}

	
}
