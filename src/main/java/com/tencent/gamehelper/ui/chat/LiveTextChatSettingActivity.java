/*
 * Shows the settings screen of a live text chat group, where the host and guest member lists
 * arrive as JSON strings in the intent. loadMemberLists parses them into ChatMemberInfo lists,
 * sorts hosts by hostType, and binds them into avatar rows of up to six slots each. The screen
 * also fetches the group notice to decide whether an unread tip is shown, and toggles pinning of
 * the chat through ContactProperties and Session storage. On restart it fetches the notice and the
 * members again, clearing the lists and going back through loadMemberLists. A long press on a host
 * avatar can send a MemberActionScene and then edit hosts, guests and guestTotal locally, and
 * every network callback hands its view changes to runOnUiThread.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.ContactPropertiesManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.ContactProperties;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.ChatNoticeScene;
import com.tencent.gamehelper.netscene.LiveTextMembersScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.MemberActionScene;
import com.tencent.gamehelper.storage.ContactPropertiesStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveTextChatSettingActivity extends BaseActivity{

	/**
	 * Sorted by hostType in descending order after every load; it is changed only inside UI-thread
	 * code (loadMemberLists, the long-press callback and the requestMembers runnable).
	 */
	private List<ChatMemberInfo> hosts = new ArrayList<ChatMemberInfo>(); // 主持列表
	private List<ChatMemberInfo> guests = new ArrayList<ChatMemberInfo>(); // 观众列表
	/**
	 * Both ids default to 0 when the intent lacks them; roleId is sent as the acting role in every
	 * request and used as the owner role in pin storage.
	 */
	private long groupId;
	private long roleId;
	private LinearLayout hostListLayout;
	private LinearLayout guestListLayout;
	private TextView hostOnlineText;
	private TextView guestOnlineText;
	private TextView totalHostText;
	private TextView totalGuestText;
	/**
	 * The online guest count shown in both guest labels, taken from the intent and later from
	 * onlineNum; it is tracked apart from guests.size() and bumped by one when an online host is
	 * moved into guests.
	 */
	private int guestTotal;
	private CheckBox makeTopCheckBox;
	private View announcementView;
	/**
	 * Set only when the notice request succeeds and stays null before that; openAnnouncement
	 * passes it on as the "data" extra.
	 */
	private String noticeJson;
	private int gameId;
	private View announceTipView;
	/**
	 * Start out as the intent extras; requestMembers overwrites them, possibly with null, before
	 * they are reparsed.
	 */
	private String hostListJson;
	private String guestListJson;
	
	/**
	 * One member parsed from a JSON object, with rawJson keeping the source text.
	 */
	public class ChatMemberInfo{
		public boolean online;
		public String roleIcon;
		public String roleName;
		public long roleId;
		public int sex;
		public int hostType;
		public String rawJson;
		/**
		 * A null object leaves every field at its Java default, so hostType is 0 in that case
		 * rather than the -1 used for a missing key.
		 */
		public ChatMemberInfo(JSONObject obj){
			if (null != obj){
				rawJson = obj.toString();
				roleId = obj.optLong("roleId");
				roleName = obj.optString("roleName");
				roleIcon = obj.optString("roleIcon");
				// A missing hostType becomes -1, which the long-press listener treats as a member
				// it ignores.
				hostType = obj.optInt("hostType",-1);
				sex = obj.optInt("sex");
				// online is true when either gameOnline or appOnline equals 1; for example
				// gameOnline 0 and appOnline 1 still mark the member online.
				int gameOnline = obj.optInt("gameOnline");
				if (gameOnline == 1){
					online = true;
				}
				int appOnline = obj.optInt("appOnline");
				if (appOnline == 1){
					online = true;
				}
			}
		}
		
		/**
		 * Members count as equal when their roleId matches, so the position searches in the
		 * long-press callback find a member even in a list rebuilt from newer JSON; any other
		 * object falls back to identity.
		 */
		@Override
		public boolean equals(Object o) {
			if (null != o && o instanceof ChatMemberInfo){
				ChatMemberInfo info = (ChatMemberInfo)o;
				return info.roleId == roleId;
			}
			return super.equals(o);
		}
		
	}
	
	/**
	 * Toggles the host frame: when it holds more than one row, it drops rows from the end until
	 * only the first remains; otherwise it rebuilds every row through refreshHostFrame.
	 */
	private View.OnClickListener frameClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			LinearLayout hostFrameLayout = (LinearLayout) findViewById(R.id.hostframe);
			// For example, three rows lose the third and then the second, leaving one row.
			if (hostFrameLayout.getChildCount() > 1){
				while(hostFrameLayout.getChildCount() > 1){
					hostFrameLayout.removeViewAt(hostFrameLayout.getChildCount() - 1);
				}
			}else{
				refreshHostFrame();
			}
		}
	};
	
	/**
	 * Opens ChatMembersActivity only when a RoleFriendShip exists for this role and group; without
	 * one the tap does nothing.
	 */
	private View.OnClickListener guestClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			RoleFriendShip friendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(roleId, groupId);
			if (null != friendShip){
				Intent intent = new Intent(LiveTextChatSettingActivity.this, ChatMembersActivity.class);
				intent.putExtra("CHAT_ROLE_FRIEND_SHIP", friendShip);
				intent.putExtra("CAN_LONG_PRESS", true);
				intent.putExtra("groupId", groupId);
				intent.putExtra("roleId", roleId);
				startActivity(intent);
			}
		}
	};
	
	private View.OnClickListener avatarClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The unkeyed tag is the Long roleId set by bindAvatarRow; a slot without that tag is
			// ignored.
			if (v.getTag() != null && v.getTag() instanceof Long){
				long roleID = (Long)v.getTag();
				RoleAttributeActivity.launch(LiveTextChatSettingActivity.this, roleID);
			}
		}
	};
	
	/**
	 * Offers a single move action on a host avatar. It needs the keyed ChatMemberInfo tag, the
	 * group contact's f_hostType equal to 2, and a member hostType of 0 or more; the popup is
	 * shown only for hostType 1. It always returns true, which consumes the long press, so the
	 * normal click listener is not fired as well.
	 */
	private View.OnLongClickListener avatarLongClickListener = new View.OnLongClickListener(){
        @Override
        public boolean onLongClick(View v) {
        	if (v.getTag() != null && v.getTag(R.id.about_version_code) instanceof ChatMemberInfo){
				if (ContactManager.getInstance().getContact(groupId).f_hostType != 2) {
					 return true;
				}
        		final ChatMemberInfo member = (ChatMemberInfo)v.getTag(R.id.about_version_code);
				if (member.hostType < 0) {
					 return true;
				}
        		LayoutInflater inflater = LayoutInflater.from(LiveTextChatSettingActivity.this);
        		View strip = inflater.inflate(R.layout.chat_action_layout, null);
        		// -2 is WRAP_CONTENT for both sizes, and the true flag makes the popup focusable.
        		final PopupWindow popup = new PopupWindow(strip, -2, -2, true);
        		popup.setTouchable(true);
        		popup.setOutsideTouchable(true);
        		// A background drawable is set so that touches outside the popup dismiss it.
        		popup.setBackgroundDrawable(new ColorDrawable(0));
        		// Every entry and divider except funtion4 is hidden, so the strip holds one
        		// action.
        		View fun1 = strip.findViewById(R.id.funtion1);
        		fun1.setVisibility(View.GONE);
        		View divider1 = strip.findViewById(R.id.divider1);
        		divider1.setVisibility(View.GONE);
        		View fun2 = strip.findViewById(R.id.funtion2);
        		fun2.setVisibility(View.GONE);
        		View divider2 = strip.findViewById(R.id.divider2);
        		divider2.setVisibility(View.GONE);
        		View fun3 = strip.findViewById(R.id.funtion3);
        		fun3.setVisibility(View.GONE);
        		View divider3 = strip.findViewById(R.id.divider3);
        		divider3.setVisibility(View.GONE);
        		View fun5 = strip.findViewById(R.id.funtion5);
        		fun5.setVisibility(View.GONE);
        		View divider4 = strip.findViewById(R.id.divider4);
        		divider4.setVisibility(View.GONE);
        		
        		strip.setBackgroundResource(R.drawable.chat_action_single_selector);
        		View triangle = strip.findViewById(R.id.triangle);
        		triangle.setVisibility(View.GONE);
        		TextView fun4 = (TextView)strip.findViewById(R.id.funtion4);
        		int hor = ImageOptions.dpToPx(AppInitializer.getInstance().getContext(), 10);
        		int ver = ImageOptions.dpToPx(AppInitializer.getInstance().getContext(), 5);
        		fun4.setPadding(hor, ver, hor, ver);
        		fun4.setTextColor(0xffffffff);
        		// Measuring with UNSPECIFIED gives the strip's natural size before it is shown;
        		// the offsets at the showAsDropDown call need that size.
        		strip.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        		if (member.hostType == 1){
        			fun4.setText("移至下屏");
        			fun4.setOnClickListener(new View.OnClickListener() {
        				
        				@Override
        				public void onClick(View v) {
							popup.dismiss();
							showProgress("请稍后...");
							// On success the callback below sets member.hostType to 0.
							MemberActionScene scene = new MemberActionScene(roleId, groupId, member.roleId, 0);
							scene.setOnNetEndListener(new OnNetEndListener() {
								
								@Override
								public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject responseJson, Object reference) {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											hideProgress();
											// Success requires both error codes to be 0; on any
											// other result the popup is already gone, and only
											// errMsg is shown, with a null errMsg appearing as
											// "null".
											if (errCode == 0 && errSubCode == 0){
												member.hostType = 0;
												
												// The search uses equals, so it matches by roleId.
												int pos = -1;
												for (int i=0;i<hosts.size();++i){
													if (hosts.get(i).equals(member)){
														pos = i;
														break;
													}
												}
												// Only a member found in hosts updates the host
												// labels and rows; the guest update below runs
												// either way.
												if (pos >= 0){
													hosts.remove(pos);
													hostOnlineText = (TextView) findViewById(R.id.hostonline);
													totalHostText = (TextView) findViewById(R.id.totalhost);
													int onlineHostCount = countOnlineHosts();
													hostOnlineText.setText("主持"+onlineHostCount+"人在线");
													totalHostText.setText(hosts.size()+"人");
													bindAvatarRow(hosts, hostListLayout);
													Collections.sort(hosts, new Comparator(){
														@Override
														public int compare(Object o1, Object o2) {
															return compareByHostType((ChatMemberInfo)o1,(ChatMemberInfo)o2);
														}
														
														public int compareByHostType(ChatMemberInfo o1, ChatMemberInfo o2){
															// Subtracting in this order sorts in descending
															// order, for example 2, 1, 0, -1; Collections.sort
															// is stable, so equal hostTypes keep their order.
															return o2.hostType - o1.hostType;
														}
													});
													LinearLayout hostFrameLayout = (LinearLayout) findViewById(R.id.hostframe);
													if (hosts.size() > 0){
														hostFrameLayout.setVisibility(View.VISIBLE);
														hostFrameLayout.removeAllViews();
														// The number of rows is hosts.size() / 6, rounded
														// up: 13 hosts give 13 / 6 = 2 plus 1 for the
														// remainder, so 3 rows.
														int frameCount = hosts.size()/6;
														if (hosts.size()%6 > 0){
															frameCount += 1;
														}
														for(int j=0;j<frameCount;++j){
															LinearLayout layout = (LinearLayout) LayoutInflater.from(AppInitializer.getInstance().getContext()).inflate(R.layout.livetext_chat_setting_avatar, null);
															List<ChatMemberInfo> shortList = null;
															// The last row takes whatever remains, for example
															// subList(12, 13) in the 13-host case.
															if (j == frameCount - 1){
																shortList = hosts.subList(j*6, hosts.size());
															}else{
																shortList = hosts.subList(j*6, j*6+7);
															}
															bindAvatarRow(shortList, layout);
															hostFrameLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
														}
													}else{
														hostFrameLayout.removeAllViews();
														hostFrameLayout.setVisibility(View.GONE);
													}
												}
												boolean found = false;
												for (int i=0;i<guests.size();++i){
													if (guests.get(i).equals(member)){
														found = true;
														break;
													}
												}
												// An online member not already in guests goes to the
												// front and raises guestTotal; an offline member
												// leaves both guests and the count unchanged.
												if (!found && member.online){
													guests.add(0,member);
													guestTotal++;
												}
												guestOnlineText = (TextView) findViewById(R.id.guestonline);
												totalGuestText = (TextView) findViewById(R.id.totalguest);
												guestOnlineText.setText("成员"+guestTotal+"人在线");
												totalGuestText.setText(guestTotal+"人");
												guestListLayout = (LinearLayout) findViewById(R.id.guestlist);
												bindAvatarRow(guests, guestListLayout);
												TGTToast.showToast("移至下屏成功");
											}else{
												TGTToast.showToast(errMsg+"");
											}
										}
									});
								}
							});
							NetSceneQueue.getInstance().doScene(scene);
        				}
					});
        	        // showAsDropDown anchors below the avatar's lower-left corner, so the x offset
        	        // centers the strip (avatar 100 px and strip 60 px give 20) and the y offset
        	        // lifts it by both heights so that it sits above the avatar.
        	        popup.showAsDropDown(v, ((v.getWidth()-strip.getMeasuredWidth()))/2, -v.getHeight() - strip.getMeasuredHeight());
        		}
        	}
            return true;
        }
    };

	/**
	 * groupId, roleId and the JSON extras must be read before requestNotice and loadMemberLists,
	 * because both of those depend on them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livetext_chat_setting);
		groupId = getIntent().getLongExtra("groupId", 0);
		roleId = getIntent().getLongExtra("roleId", 0);
		gameId = getIntent().getIntExtra("gameId", 0);
		// Either extra may be null; the JSONArray constructor then throws, and loadMemberLists
		// catches the exception and leaves that list empty.
		hostListJson = getIntent().getStringExtra("hostlist");
		guestListJson = getIntent().getStringExtra("guestlist");
		guestTotal = getIntent().getIntExtra("guestTotal", 0);
		setTitle(getString(R.string.group_chat_setting));
		
		hostListLayout = (LinearLayout) findViewById(R.id.hostlist);
		
		guestListLayout = (LinearLayout) findViewById(R.id.guestlist);
		guestListLayout.setOnClickListener(guestClickListener);
		findViewById(R.id.guestframetitle).setOnClickListener(guestClickListener);
		
		hostOnlineText = (TextView) findViewById(R.id.hostonline);
		totalHostText = (TextView) findViewById(R.id.totalhost);
		guestOnlineText = (TextView) findViewById(R.id.guestonline);
		totalGuestText = (TextView) findViewById(R.id.totalguest);
		announcementView = findViewById(R.id.announcement);
        
		requestNotice();
		
		announceTipView = findViewById(R.id.tv_announce_tip);
		
		makeTopCheckBox = (CheckBox) findViewById(R.id.tgt_chat_setting_cb_make_top);
		makeTopCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleMakeTop();
			}
		});
		
		ContactProperties cp = ContactPropertiesManager.getInstance().getContactProperties(groupId,roleId, 0);
		// A nonzero f_pushTopTime means the chat is pinned, so the checkbox starts out checked.
		if (cp != null && cp.f_pushTopTime != 0) {
			makeTopCheckBox.setChecked(true);
		}
		
		loadMemberLists(hostListJson, guestListJson);
	}

	/**
	 * Appends to hosts and guests without clearing them, so callers reloading data must clear both
	 * lists first, as requestMembers does. Malformed or null JSON throws inside the JSONArray
	 * constructor before any entry is added, so that list stays empty. Non-object entries are
	 * skipped. The method then sets the labels, binds the first row of each list and rebuilds the
	 * host frame.
	 */
	private void loadMemberLists(String hostList, String guestList){
		try {
			JSONArray hostJsonArray = new JSONArray(hostList);
			for(int i=0;i<hostJsonArray.length();++i){
				JSONObject obj = hostJsonArray.optJSONObject(i);
				if (null != obj){
					ChatMemberInfo info = new ChatMemberInfo(obj);
					hosts.add(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        Collections.sort(hosts, new Comparator(){
			@Override
			public int compare(Object o1, Object o2) {
				return compareByHostType((ChatMemberInfo)o1,(ChatMemberInfo)o2);
			}
			
			public int compareByHostType(ChatMemberInfo o1, ChatMemberInfo o2){
				return o2.hostType - o1.hostType;
			}
		});
	    try {
			JSONArray jsonArray = new JSONArray(guestList);
			for(int i=0;i<jsonArray.length();++i){
				JSONObject obj = jsonArray.optJSONObject(i);
				if (null != obj){
					ChatMemberInfo info = new ChatMemberInfo(obj);
					guests.add(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
		// The host labels count online hosts and all hosts, while the guest labels both show
		// guestTotal rather than the parsed guest count.
		int onlineHostCount = countOnlineHosts();
		hostOnlineText.setText("主持"+onlineHostCount+"人在线");
		totalHostText.setText(hosts.size()+"人");
        bindAvatarRow(hosts, hostListLayout);
        guestOnlineText.setText("成员"+guestTotal+"人在线");
		totalGuestText.setText(guestTotal+"人");
        bindAvatarRow(guests, guestListLayout);
        refreshHostFrame();
	}

	/**
	 * For example, hosts flagged online, offline, online give 2.
	 */
	private int countOnlineHosts() {
		int count = 0;
        if (null != hosts){
        	for (ChatMemberInfo m:hosts){
        		if (m.online){
        			count++;
        		}
        	}
        }
		return count;
	}

	/**
	 * Rebuilds every host row in the frame from the sorted hosts, one inflated row per six members
	 * rounded up; with no hosts the frame is only emptied, and its visibility is left as it is.
	 */
	private void refreshHostFrame() {
		LinearLayout hostFrameLayout = (LinearLayout) findViewById(R.id.hostframe);
		int frameCount = hosts.size()/6;
		if (hosts.size()%6 > 0){
			frameCount += 1;
		}
		hostFrameLayout.removeAllViews();
		for(int j=0;j<frameCount;++j){
			LinearLayout layout = (LinearLayout) LayoutInflater.from(AppInitializer.getInstance().getContext()).inflate(R.layout.livetext_chat_setting_avatar, null);
			List<ChatMemberInfo> shortList = null;
			if (j == frameCount - 1){
				shortList = hosts.subList(j*6, hosts.size());
			}else{
				shortList = hosts.subList(j*6, j*6+7);
			}
			bindAvatarRow(shortList, layout);
			hostFrameLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * A CheckBox toggles before its click listener runs, so isChecked already holds the state the
	 * user chose.
	 */
	private void toggleMakeTop() {
        boolean toggle = makeTopCheckBox.isChecked();  
        ContactPropertiesManager contactPropertiesManager = ContactPropertiesManager.getInstance();  
        ContactProperties contactProperties = contactPropertiesManager.getContactProperties(groupId, roleId, 0);  
        if (contactProperties != null) {  
            if (toggle) {  
                // The pin time is stored in seconds, and 0 means not pinned.
                contactProperties.f_pushTopTime = System.currentTimeMillis() / 1000;
                StatReporter.reportClick(21418, 501);
            } else {  
                contactProperties.f_pushTopTime = 0;  
                StatReporter.reportClick(21419, 501);
            }  
        } else {  
            // A new record sets f_roleId to groupId and f_belongToRoleId to the viewer's role, the
            // same pair used in the lookup with groupId, roleId and 0.
            contactProperties = new ContactProperties();  
            contactProperties.f_properType = 0;  
            contactProperties.f_belongToRoleId = roleId;
            contactProperties.f_roleId = groupId;
            if (toggle) {  
                contactProperties.f_pushTopTime = System.currentTimeMillis() / 1000;  
                StatReporter.reportClick(21418, 501);
            } else {  
                contactProperties.f_pushTopTime = 0;
                StatReporter.reportClick(21419, 501);
            }  
        }
        
        ContactPropertiesStorage.getInstance().addOrUpdate(contactProperties, false);
        // The cached session gets the same f_pushTopTime so both stores agree; without a session
        // only ContactProperties is written.
        Session session = SessionMgr.getInstance().getSession(0, groupId, roleId);
        if (session != null) {
            session.f_pushTopTime = contactProperties.f_pushTopTime;
            SessionStorage.getInstance().update(session);
        }
	}

	/**
	 * Fills the first six slots of a row from slist and ignores any entries past the sixth; a null
	 * or empty list hides the whole row. Rows are reused, so every slot's highlight and padding
	 * are reset first; otherwise a frame drawn for an earlier hostType-2 member would remain. A
	 * filled slot carries two tags: the unkeyed roleId for a tap and the keyed member for a long
	 * press.
	 */
	private void bindAvatarRow(List<ChatMemberInfo> slist, ViewGroup row) {
		if (null != slist && slist.size() > 0){
			row.setVisibility(View.VISIBLE);
			int paddingPixel = ImageOptions.dpToPx(AppInitializer.getInstance().getContext(), 2);
			ImageView avatar1 = (ImageView) row.findViewById(R.id.host1);
			ImageView sex1 = (ImageView) row.findViewById(R.id.sex1);
			avatar1.setBackgroundColor(0);
			avatar1.setPadding(0, 0, 0, 0);
			ImageView avatar2 = (ImageView) row.findViewById(R.id.host2);
			ImageView sex2 = (ImageView) row.findViewById(R.id.sex2);
			avatar2.setBackgroundColor(0);
			avatar2.setPadding(0, 0, 0, 0);
			ImageView avatar3 = (ImageView) row.findViewById(R.id.host3);
			ImageView sex3 = (ImageView) row.findViewById(R.id.sex3);
			avatar3.setBackgroundColor(0);
			avatar3.setPadding(0, 0, 0, 0);
			ImageView avatar4 = (ImageView) row.findViewById(R.id.host4);
			ImageView sex4 = (ImageView) row.findViewById(R.id.sex4);
			avatar4.setBackgroundColor(0);
			avatar4.setPadding(0, 0, 0, 0);
			ImageView avatar5 = (ImageView) row.findViewById(R.id.host5);
			ImageView sex5 = (ImageView) row.findViewById(R.id.sex5);
			avatar5.setBackgroundColor(0);
			avatar5.setPadding(0, 0, 0, 0);
			ImageView avatar6 = (ImageView) row.findViewById(R.id.host6);
			ImageView sex6 = (ImageView) row.findViewById(R.id.sex6);
			avatar6.setBackgroundColor(0);
			avatar6.setPadding(0, 0, 0, 0);
			
			// Slot n is filled only when slist has more than n-1 entries; slots 2 to 6 below
			// repeat this pattern for indexes 1 to 5, so a list of 4 shows slots 1 to 4 and leaves
			// 5 and 6 invisible.
			if (slist.size() > 0){
				avatar1.setVisibility(View.VISIBLE);
				ChatMemberInfo h = slist.get(0);
				ImageLoader.getInstance().displayImage(h.roleIcon, avatar1, ImageOptions.avatarOptions);
				avatar1.setTag(h.roleId);
				avatar1.setOnClickListener(avatarClickListener);
				avatar1.setTag(R.id.about_version_code, h);
				avatar1.setOnLongClickListener(avatarLongClickListener);
				// A hostType-2 member gets a colored background shown as a 2 dp frame through the
				// padding.
				if (h.hostType == 2){
					avatar1.setBackgroundColor(0xFFF95A08);
					avatar1.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
				}
				sex1.setVisibility(View.VISIBLE);
				if (h.sex == 1){
					sex1.setImageResource(R.drawable.contact_male);
				}else if (h.sex == 2){
					sex1.setImageResource(R.drawable.contact_female);
				}else{
					// Any sex value other than 1 or 2 hides the icon, and INVISIBLE keeps its
					// space in the layout.
					sex1.setVisibility(View.INVISIBLE);
				}
				
			}else{
				// An empty slot stays invisible rather than gone, so the layout spacing holds, and
				// its listeners are removed so it cannot act on a member it showed earlier.
				avatar1.setVisibility(View.INVISIBLE);
				avatar1.setOnClickListener(null);
				avatar1.setOnLongClickListener(null);
				sex1.setVisibility(View.INVISIBLE);
			}
			if (slist.size() > 1){
				avatar2.setVisibility(View.VISIBLE);
				ChatMemberInfo h = slist.get(1);
				ImageLoader.getInstance().displayImage(h.roleIcon, avatar2, ImageOptions.avatarOptions);
				avatar2.setTag(h.roleId);
				avatar2.setOnClickListener(avatarClickListener);
				avatar2.setTag(R.id.about_version_code, h);
				avatar2.setOnLongClickListener(avatarLongClickListener);
				if (h.hostType == 2){
					avatar2.setBackgroundColor(0xFFF95A08);
					avatar2.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
				}
				sex2.setVisibility(View.VISIBLE);
				if (h.sex == 1){
					sex2.setImageResource(R.drawable.contact_male);
				}else if (h.sex == 2){
					sex2.setImageResource(R.drawable.contact_female);
				}else{
					sex2.setVisibility(View.INVISIBLE);
				}
			}else{
				avatar2.setVisibility(View.INVISIBLE);
				avatar2.setOnClickListener(null);
				avatar2.setOnLongClickListener(null);
				sex2.setVisibility(View.INVISIBLE);
			}
			if (slist.size() > 2){
				avatar3.setVisibility(View.VISIBLE);
				ChatMemberInfo h = slist.get(2);
				ImageLoader.getInstance().displayImage(h.roleIcon, avatar3, ImageOptions.avatarOptions);
				avatar3.setTag(h.roleId);
				avatar3.setOnClickListener(avatarClickListener);
				avatar3.setTag(R.id.about_version_code, h);
				avatar3.setOnLongClickListener(avatarLongClickListener);
				if (h.hostType == 2){
					avatar3.setBackgroundColor(0xFFF95A08);
					avatar3.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
				}
				sex3.setVisibility(View.VISIBLE);
				if (h.sex == 1){
					sex3.setImageResource(R.drawable.contact_male);
				}else if (h.sex == 2){
					sex3.setImageResource(R.drawable.contact_female);
				}else{
					sex3.setVisibility(View.INVISIBLE);
				}
			}else{
				avatar3.setVisibility(View.INVISIBLE);
				avatar3.setOnClickListener(null);
				avatar3.setOnLongClickListener(null);
				sex3.setVisibility(View.INVISIBLE);
			}
			if (slist.size() > 3){
				avatar4.setVisibility(View.VISIBLE);
				ChatMemberInfo h = slist.get(3);
				ImageLoader.getInstance().displayImage(h.roleIcon, avatar4, ImageOptions.avatarOptions);
				avatar4.setTag(h.roleId);
				avatar4.setOnClickListener(avatarClickListener);
				avatar4.setTag(R.id.about_version_code, h);
				avatar4.setOnLongClickListener(avatarLongClickListener);
				if (h.hostType == 2){
					avatar4.setBackgroundColor(0xFFF95A08);
					avatar4.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
				}
				sex4.setVisibility(View.VISIBLE);
				if (h.sex == 1){
					sex4.setImageResource(R.drawable.contact_male);
				}else if (h.sex == 2){
					sex4.setImageResource(R.drawable.contact_female);
				}else{
					sex4.setVisibility(View.INVISIBLE);
				}
			}else{
				avatar4.setVisibility(View.INVISIBLE);
				avatar4.setOnClickListener(null);
				avatar4.setOnLongClickListener(null);
				sex4.setVisibility(View.INVISIBLE);
			}
			if (slist.size() > 4){
				avatar5.setVisibility(View.VISIBLE);
				ChatMemberInfo h = slist.get(4);
				ImageLoader.getInstance().displayImage(h.roleIcon, avatar5, ImageOptions.avatarOptions);
				avatar5.setTag(h.roleId);
				avatar5.setOnClickListener(avatarClickListener);
				avatar5.setTag(R.id.about_version_code, h);
				avatar5.setOnLongClickListener(avatarLongClickListener);
				if (h.hostType == 2){
					avatar5.setBackgroundColor(0xFFF95A08);
					avatar5.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
				}
				sex5.setVisibility(View.VISIBLE);
				if (h.sex == 1){
					sex5.setImageResource(R.drawable.contact_male);
				}else if (h.sex == 2){
					sex5.setImageResource(R.drawable.contact_female);
				}else{
					sex5.setVisibility(View.INVISIBLE);
				}
			}else{
				avatar5.setVisibility(View.INVISIBLE);
				avatar5.setOnClickListener(null);
				avatar5.setOnLongClickListener(null);
				sex5.setVisibility(View.INVISIBLE);
			}
			if (slist.size() > 5){
				avatar6.setVisibility(View.VISIBLE);
				ChatMemberInfo h = slist.get(5);
				ImageLoader.getInstance().displayImage(h.roleIcon, avatar6, ImageOptions.avatarOptions);
				avatar6.setTag(h.roleId);
				avatar6.setOnClickListener(avatarClickListener);
				avatar6.setTag(R.id.about_version_code, h);
				avatar6.setOnLongClickListener(avatarLongClickListener);
				if (h.hostType == 2){
					avatar6.setBackgroundColor(0xFFF95A08);
					avatar6.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
				}
				sex6.setVisibility(View.VISIBLE);
				if (h.sex == 1){
					sex6.setImageResource(R.drawable.contact_male);
				}else if (h.sex == 2){
					sex6.setImageResource(R.drawable.contact_female);
				}else{
					sex6.setVisibility(View.INVISIBLE);
				}
			}else{
				avatar6.setVisibility(View.INVISIBLE);
				avatar6.setOnClickListener(null);
				avatar6.setOnLongClickListener(null);
				sex6.setVisibility(View.INVISIBLE);
			}
		}else{
			// GONE removes the row's space entirely.
			row.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Asks for the group notice. Only when both error codes are 0 does it store noticeJson, attach
	 * the announcement click listener and set the tip visibility; before that, tapping the
	 * announcement does nothing.
	 */
	private void requestNotice() {
		ChatNoticeScene noticeScene = new ChatNoticeScene(gameId, roleId, groupId);
		noticeScene.setOnNetEndListener(new OnNetEndListener() {
			
			@Override
			public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject responseJson, Object reference) {
				if (errCode == 0 && errSubCode == 0){
					try {
						// A missing "data" object throws here, and the catch leaves the screen as
						// it was.
						JSONObject data = responseJson.getJSONObject("data");
						noticeJson = data.toString();
						final boolean manager = data.optBoolean("isManager");
						final long noticeTime = data.optInt("noticeTime");
						long lastClickTime = AppPrefs.getInstance().getLong("KEY_CHAT_CLICK_NOTICE_CONFIG");
						final long lastClick = lastClickTime;
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								announcementView.setOnClickListener(new View.OnClickListener() {
									@Override   
									public void onClick(View v) {
										openAnnouncement(); 
									}
								});
								// 公告时间晚于最后点击时间且不是管理员时显示提示
								if (manager || noticeTime <= lastClick) {
									announceTipView.setVisibility(View.GONE);
								} else {
									announceTipView.setVisibility(View.VISIBLE);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		NetSceneQueue.getInstance().doScene(noticeScene);
	}
	
	/**
	 * Coming back to the screen, for example from AnnounceBoardActivity, reloads the notice tip
	 * against the newly stored click time and fetches fresh member lists.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		requestNotice();
		requestMembers();
	}
	
	/**
	 * Fetches the current members and rebuilds both lists. Both JSON strings are reset to null
	 * first, so a response without "hosts" or "list" leaves that list empty after the reload.
	 */
	private void requestMembers(){
		LiveTextMembersScene memberScene = new LiveTextMembersScene(groupId);
		memberScene.setOnNetEndListener(new OnNetEndListener() {
			
			@Override
			public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject responseJson, Object reference) {
				if (errCode == 0 && errSubCode == 0){
					if (responseJson != null){
						JSONObject data = responseJson.optJSONObject("data");
						if (data != null){
							hostListJson = null;
							guestListJson = null;
							// The local array named hosts shadows the field: the member list is
							// cleared on the UI thread below through the activity, while hosts
							// here is only the JSON array from the response.
							JSONArray hosts = data.optJSONArray("hosts");
							JSONArray list = data.optJSONArray("list");
							// onlineNum becomes guestTotal, so the guest labels follow the server
							// count rather than the number of copied entries.
							final int onlineNum = data.optInt("onlineNum");
							
							JSONArray guestList = new JSONArray();
							if (null != hosts){
								hostListJson = hosts.toString();
							}
							if (null != list){
								for(int i=0;i<list.length();++i){
									JSONObject obj = list.optJSONObject(i);
									if (obj != null){
										// The check runs before each put, so at most 201 guest
										// objects are copied.
										if (guestList.length() > 200){
											break;
										}
										guestList.put(obj);
									}
								}
								guestListJson = guestList.toString();
							}
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									guestTotal = onlineNum;
									// Both lists are cleared before the reload because
									// loadMemberLists only appends.
									LiveTextChatSettingActivity.this.hosts.clear();
									guests.clear();
									loadMemberLists(hostListJson, guestListJson);
								}
							});
						}
					}
				}
			}
		});
		NetSceneQueue.getInstance().doScene(memberScene);
	}
	
	/**
	 * noticeJson is non-null only after a successful notice request, which is also the only point
	 * where this method is wired to the announcement view.
	 */
	private void openAnnouncement() {
		Intent intent = new Intent(this, AnnounceBoardActivity.class);
        intent.putExtra("data", noticeJson);
        intent.putExtra("groupId", groupId);  
        startActivity(intent);
		
		// 记录点击公告的时间，用于消除未读提示
        AppPrefs appPrefs = AppPrefs.getInstance();  
        // Seconds are stored so the value can be compared with noticeTime in requestNotice.
        long currentTime = System.currentTimeMillis() / 1000L;  
        appPrefs.putLong("KEY_CHAT_CLICK_NOTICE_CONFIG", currentTime);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
