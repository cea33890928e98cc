/*
 * Drives a two-pane contact screen. The left list shows contact categories through
 * categoryAdapter, and the right sectioned list shows the rows of the category at selectedIndex
 * through sectionedAdapter. Both adapters reach a page object with
 * pageManager.getPages().get(category.type) and call setCategory on it before each query, so one
 * page per type is pointed at the current category every time. searchKey feeds the per-category
 * text in the left list. Row clicks go through handleItemClick, which picks a destination from the
 * category type and the item's class. Following an official account runs a queued network request
 * and opens its chat on success.
 */
package com.tencent.gamehelper.ui.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GroupMemberShipManager;
import com.tencent.gamehelper.manager.RemarkManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.SnsFriendShipManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.SnsFriendShip;
import com.tencent.gamehelper.netscene.GroupMembersScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.FollowAccountNetScene;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.OfficialAccountsStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.ui.adapter.SectionedAdapter;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.chat.ChatItemView;
import com.tencent.gamehelper.ui.chat.OfficialSettingActivity;
import com.tencent.gamehelper.ui.chat.RoleAttributeActivity;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;
import com.tencent.gamehelper.utils.AvatarUtils;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.TGTProgressDialog;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseContactFragment extends BaseFragment {

	/**
	 * Position in categories of the category shown on the right; it is also the highlighted row on
	 * the left. Most section-adapter methods check it against categories.size() and report nothing
	 * when it is out of range, for example when categories is empty.
	 */
	protected int selectedIndex = 0;
	protected Handler handler;
	/**
	 * Raw search text; null or empty means no search, as tested by hasSearchKey.
	 */
	protected String searchKey;
	/**
	 * Rows of the left list, in display order; positions here are what selectedIndex refers to.
	 */
	protected List<ContactCategory> categories = new ArrayList<ContactCategory>();
	/**
	 * Extra rows counted by getEmptyCount and returned by getItemAt when both key and section are
	 * -1, kept apart from the page data.
	 */
	protected List<Object> items = new ArrayList<Object>();
	/** The name the chat-room page uses for the same rows (never reassigned there). */
	protected List<Object> listItems = items;
	/**
	 * Not assigned in this class, so it must be set before either adapter draws. Each adapter
	 * dereferences the lookup for category.type directly, so a type with no page throws
	 * NullPointerException.
	 */
	protected ContactPageManager pageManager;	

	/**
	 * Subclasses supply the two list views, the data reload and role selection; this class only
	 * reads categories, items, selectedIndex and pageManager.
	 */
	public abstract boolean selectRoleById(long roleId);

	public abstract void refreshData();

	public abstract ListView getLeftListView();

	public abstract ListView getRightListView();

	/**
	 * Stores both values together; nothing is redrawn here.
	 */
	public void setHandlerAndKey(Handler handler, String searchKey) {
		this.handler = handler;
		this.searchKey = searchKey;
	}

	/**
	 * Only the key is stored; the icon and colour arguments are not read at this level. The left
	 * list picks up the new key the next time categoryAdapter redraws, since no notify call is
	 * made here.
	 */
	public void onSearchTextChanged(String searchKey, int roleIconId,
			int textcolor, int matchtextcolor) {
		this.searchKey = searchKey;
	}

	public boolean hasSearchKey() {
		return !TextUtils.isEmpty(searchKey);
	}

	/**
	 * Lower-cases with the default locale, so "AbC" becomes "abc"; with no key it returns an empty
	 * string rather than null, which lets toSearchKey always receive a non-null argument.
	 */
	public String getLowerSearchKey() {
		if (hasSearchKey()) {
			return searchKey.toLowerCase();
		}

		return "";
	}

	/**
	 * Adapter for the left category list; item ids are simply positions.
	 */
	protected BaseAdapter categoryAdapter = new BaseAdapter() {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return getCategory(position);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return categories.size();
		}

		public ContactCategory getCategory(int position) {
			return categories.get(position);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View convert = convertView;

			if (convert == null) {
				// Inflates only when there is no view to recycle; the null parent is why the lint
				// warning is suppressed.
				convert = LayoutInflater.from(getActivity()).inflate(
						R.layout.contact_category_list_item, null);
			}

			ImageView icon = ViewUtils.findView(convert, R.id.icon);
			TextView name = ViewUtils.findView(convert, R.id.contact_category_name);
			TextView mem = ViewUtils.findView(convert, R.id.contact_member_number);
			ImageView select = ViewUtils.findView(convert, R.id.select);

			final ContactCategory category = getCategory(position);

			// The same page object serves every category of this type, so it is pointed at this
			// row's category before being asked for its text.
			pageManager.getPages().get(category.type).setCategory(category);
			name.setText(category.name);

			// The page turns the lower-cased key into this row's count text; an empty result hides
			// the label below.
			mem.setText(pageManager.getPages().get(category.type).toSearchKey(getLowerSearchKey()));

			if (TextUtils.isEmpty(mem.getText())) {
				mem.setVisibility(View.GONE);
			} else {
				mem.setVisibility(View.VISIBLE);
			}

			// getViewType is used as a drawable resource id, with 0 meaning no icon.
			if(pageManager.getPages().get(category.type).getViewType() != 0){
				Drawable drawable = getResources().getDrawable(pageManager.getPages().get(category.type).getViewType());
				
				icon.setVisibility(View.VISIBLE);
				icon.setImageDrawable(drawable);
			}else{
				icon.setVisibility(View.GONE);
			}

			// ARGB colours: the selected row gets opaque white, every other row is fully
			// transparent, and only the selected one shows the select marker.
			if(selectedIndex == position){
				convert.setBackgroundColor(0xFFFFFFFF);
				select.setVisibility(View.VISIBLE);
				name.setSelected(true);
			}else{
				convert.setBackgroundColor(0x00000000);
				select.setVisibility(View.INVISIBLE);
				name.setSelected(false);
			}

			return convert;
		}
	};

	private void startRoleAttribute(long role, long myRoleId){
		RoleAttributeActivity.launch(getActivity(), role, myRoleId);
	}
	
	/**
	 * Reads the logged-in user id, falling back to "0" when there is no platform account, then
	 * opens the home page for userId.
	 */
	private void startHomePage(long userId) {
		
		GameItem gi =  AccountMgr.getInstance().getCurrentGameInfo();
		
		AccountMgr.PlatformAccountInfo platformaccound = AccountMgr.getInstance().getPlatformAccountInfo();

		String loginUserId = platformaccound==null?"0":platformaccound.userId;
		
		long curUserId = JsonUtils.toLong(loginUserId);
		
		if (curUserId != userId) {			
			HomePageActivity.startHomePage(getActivity(), userId);
		} else {
			HomePageActivity.startHomePage(getActivity(), userId);
		}
	}
	/**
	 * Adapter for the right list. Section and row counts, headers and items all come from the page
	 * for the selected category, re-pointed with setCategory before each call.
	 */
	protected SectionedAdapter sectionedAdapter = new SectionedAdapter() {

		@Override
		public int getSectionCount() {
			int counter = 0;

			// With no valid selection there are zero sections, so the list shows only the extra
			// rows.
			if (selectedIndex < categories.size()) {
				ContactCategory category = categories.get(selectedIndex);
				pageManager.getPages().get(category.type).setCategory(category);
				counter = pageManager.getPages().get(category.type).getCounter();
			}

			return counter;
		}

		@Override
		public int getItemCountInSection(int section) {
			int counter = 0;

			if (selectedIndex < categories.size()) {
				ContactCategory category = categories.get(selectedIndex);
				pageManager.getPages().get(category.type).setCategory(category);
				counter = pageManager.getPages().get(category.type).getCount(section);
			}

			return counter;
		}

		@Override
		public int getItemViewTypeAt(int key, int section, int pos) {
			Object item = getItemAt(key,section, pos);

			ContactCategory category = categories.get(selectedIndex);
			
			pageManager.getPages().get(category.type).setCategory(category);
			if (pageManager.getPages().get(category.type).hasMoreItems()) {
				if (item instanceof SectionPosition
						&& ((SectionPosition) item).value == -1)
					return TYPE_SUB_HEADER;
			} else {
				if (item instanceof ContactSectionItems.SectionItem
						&& ((ContactSectionItems.SectionItem)item).type == 4)
					return TYPE_FOOTER;
			}
			return TYPE_ITEM;
		}

		@Override
		public View getSectionView(int section, View convertView,
				ViewGroup parent) {
			View convert = convertView;

			if (convert == null) {
				convert = LayoutInflater.from(getActivity()).inflate(
						R.layout.contact_target_list_header_item, null);
			}

			TextView text = (TextView) convert.findViewById(R.id.header_text);

			// The first section hides its top divider so the list does not start with a line.
			if(section == 0){
				convert.findViewById(R.id.divider).setVisibility(View.GONE);
			}else{
				convert.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			}

			ContactCategory category = categories.get(selectedIndex);
			
			pageManager.getPages().get(category.type).setCategory(category);

			Object item = pageManager.getPages().get(category.type).getGroupHeader(section);

			// Header text is the section title plus its row count, e.g. title "X" with 3 rows
			// gives "X (3)"; headers that are not SectionItems get empty text. The item is stored
			// as the view's tag.
			if (item != null){		
				text.setText(item instanceof ContactSectionItems.SectionItem ? ((ContactSectionItems.SectionItem)item).title
						+ " (" + getItemCountInSection(section) + ")"
						: "");
				convert.setTag(item);
			}

			return convert;
		}

		@Override
		public long getItemIdAt(int key, int position) {
			// All rows report id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public Object getItemAt(int key, int section, int position) {
			// key and section both -1 address the extra (empty-state) rows
			if (key == -1 && section == -1) {
				// position must be inside items, otherwise get throws IndexOutOfBoundsException.
				return items.get(position);
			}

			Object item = null;
			ContactCategory category;

			if (selectedIndex < categories.size()) {

				category = categories.get(selectedIndex);
				
				pageManager.getPages().get(category.type).setCategory(category);
				
				item = pageManager.getPages().get(category.type).getGroupItem(key, section);
			}

			return item;
		}

		
		@Override
		public int getEmptyCount() {
			return items.size();
		}

		@Override
		public View getItemView(int key, int section, int position,
				View convertView, ViewGroup parent) {
			// The layout is chosen from the view type and inflated only when there is no recycled
			// view, so a recycled view is reused as-is for the same type.
			int type = getItemViewType(position);
			View convert = convertView;

			if (convert == null) {
				if (type == TYPE_SUB_HEADER) {
					convert = LayoutInflater.from(getActivity()).inflate(
							R.layout.loading_foot, null);
				} else if (type == TYPE_FOOTER) {
					convert = LayoutInflater.from(getActivity()).inflate(
							R.layout.contact_target_appfriend_bottom_item,
							null);
				} else {
					// 一般类型
					convert = LayoutInflater.from(getActivity()).inflate(
							R.layout.contact_target_list_item, null);
				}
			}

			if (type == TYPE_ITEM) {
				ImageView avatar = ViewUtils.findView(convert,
						R.id.contact_target_avatar);
				
				View avatar_view = convert.findViewById(R.id.view_avatar);
				ImageView sexicon = ViewUtils.findView(convert, R.id.sexicon);
				TextView nickname = ViewUtils.findView(convert,
						R.id.contact_target_nickname);
				TextView server = ViewUtils.findView(convert, R.id.server);
				TextView level = ViewUtils.findView(convert, R.id.level);
				ImageView device = ViewUtils.findView(convert,
						R.id.contact_target_device);
				TextView  devicetext = ViewUtils.findView(convert, R.id.contact_target_distance);
				TextView name = ViewUtils.findView(convert, R.id.official_name);
				final Button follow = ViewUtils.findView(convert, R.id.follow_official);
				ImageView frindtype = ViewUtils.findView(convert, R.id.relationType);
				ImageView teamtype = ViewUtils.findView(convert, R.id.teamType);
				
				Object item = getItemAt(key,section, position);
				
				if (item != null) {
					// Every visibility is reset first because recycled rows keep whatever the
					// previous binding left; each branch below then shows only what it needs.
					int sex = 0;
					avatar.setVisibility(View.VISIBLE);
					avatar_view.setVisibility(View.GONE);
					nickname.setVisibility(View.VISIBLE);
					name.setVisibility(View.GONE);
					follow.setVisibility(View.GONE);
					server.setVisibility(View.VISIBLE);
					level.setVisibility(View.VISIBLE);
					devicetext.setVisibility(View.GONE);
					frindtype.setVisibility(View.GONE);
					teamtype.setVisibility(View.GONE);
					
					if (item instanceof Contact) {
						Contact contact = (Contact)item;
						
						Role myRole = AccountMgr.getInstance().getCurrentRole();

						ContactCategory category = categories.get(selectedIndex);
						// For type 8 the nickname is the stored remark. Failing that, it is the
						// social name found by the current role's openId and the contact's role
						// id, or empty when neither exists.
						if(category.type == 8){
							ImageLoader.getInstance().displayImage(contact.f_roleIcon, avatar, ImageOptions.AVATAR);
							sex = contact.f_userSex;
							String remark = RemarkManager.getInstance().getRemark(contact.f_userId, contact.f_roleId);
							if(!TextUtils.isEmpty(remark)){
								nickname.setText(remark);
							}else{
								SnsFriendShip sns = SnsFriendShipManager.getInstance().getSnsFriendShip(myRole != null ? myRole.f_openId : null, contact.f_roleId);
								if(sns != null){
									nickname.setText(sns.f_snsName);
								}else{
									nickname.setText("");
								}
							}
							// A role description takes the level line and hides the server line;
							// otherwise level shows "Lv." plus the level, e.g. "12" gives "Lv.12",
							// and server shows the job.
							if(!TextUtils.isEmpty(contact.f_roleDesc)){
								level.setText(contact.f_roleDesc);
								server.setVisibility(View.GONE);
							}else{
								String sLevel;
								if(!TextUtils.isEmpty(contact.f_stringLevel)){
									sLevel = "Lv." + contact.f_stringLevel;
								}else{
									sLevel = "";
								}
								level.setText(sLevel);
								server.setText(contact.f_roleJob);
							}

							device.setVisibility(View.VISIBLE);
							int onlineres = R.drawable.contact_offline;
							int onlinetextid = R.string.online_status_off;
							// Statuses 1 to 4 each pick an icon and label; any other value keeps
							// the offline defaults set just above.
							switch (contact.f_onlineStatus) {
							case 1:
								onlineres = R.drawable.contact_moblie_online;
								onlinetextid = R.string.online_status_mobile;
								break;
							case 2:
								onlineres = R.drawable.contact_chatting;
								onlinetextid = R.string.online_status_chatting;
								break;
							case 3:
								onlineres = R.drawable.contact_game_online;
								onlinetextid = R.string.online_status_game;
								break;
							case 4:
								onlineres = R.drawable.contact_gaming;
								onlinetextid = R.string.online_status_gaming;
								break;
							}
							device.setImageResource(onlineres);
							devicetext.setText(getString(onlinetextid));
							devicetext.setVisibility(View.VISIBLE);
						}else if(category.type == 10){//群聊
							// INVISIBLE keeps the avatar's space while the composite group avatar
							// view is drawn in its place. Level shows the member count with a
							// fixed suffix, and sex stays 0, so no sex icon appears.
							avatar.setVisibility(View.INVISIBLE);
							avatar_view.setVisibility(View.VISIBLE);
							AvatarUtils.showGroupAvatar(contact,avatar_view, R.array.contact_self_group_avatar_size);
							
							nickname.setText(contact.f_roleName);
							level.setText(contact.f_friendGroupCount+"人");
							
							server.setVisibility(View.GONE);
							
							device.setVisibility(View.GONE);
							sex = 0;

						}else{
							ImageLoader.getInstance().displayImage(contact.f_roleIcon, avatar, ImageOptions.AVATAR);
							sex = contact.f_userSex;
							
							// Types 0 and 5 show the remark, passing the role name as the
							// fallback; other types show the role name directly.
							if(category.type == 0 || category.type == 5){
								nickname.setText(RemarkManager.getInstance().getRemark(contact.f_userId, contact.f_roleId, contact.f_roleName));
							}else{
								nickname.setText(contact.f_roleName);
							}
							boolean isgroup = false;
							
							// When the current role's relationship to the category's own contact
							// has f_type 14, the rows are treated as a group list and show the
							// group count instead of relation, level and online status.
							if(category.con != null){
								RoleFriendShip f= null;
								f = RoleFriendShipManager.getInstance().getShipByRoleContact( myRole != null ? myRole.f_roleId : 0, category.con.f_roleId);
								if( f!= null && f.f_type == 14 ){
									isgroup = true;
								}
							}
							//群显示群人数

							if(!isgroup){
								RoleFriendShip f= null;
								int typeid = 0;
								// Relation icons use different thresholds: type 0 needs
								// f_relationType above 1 and type 3 needs above 0. A value of 1
								// therefore shows an icon in type 3 but not in type 0.
								f = RoleFriendShipManager.getInstance().getShipByRoleContact( myRole != null ? myRole.f_roleId : 0, contact.f_roleId);
								if(f != null){
									if(category.type == 0 && f.f_relationType > 1){
										typeid = f.f_relationType;
									}
									if(category.type == 3 && f.f_relationType > 0){
										typeid = f.f_relationType;
									}
								}
								
								if(typeid > 0){
									frindtype.setVisibility(View.VISIBLE);
									// The icon is loaded from a remote image path that ends in the
									// relation type number.
									String url = "http://cdn.example/images/snsrelation/20001_" + typeid + ".png";
									ImageLoader.getInstance().displayImage(url, frindtype, ImageOptions.AVATAR);
									
								}else{
									// A team icon is tried only when no relation icon was shown,
									// and only for type 1 with a known game, non-empty team data
									// and a category contact.
									GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
									if(category.type == 1  && game != null && !TextUtils.isEmpty(contact.f_teamPosData) && category.con != null){
										ChatItemView.loadTeamIcon(teamtype, category.con.f_roleId, game.f_gameId, contact.f_teamPosData);
									}
								}
								if (!TextUtils.isEmpty(contact.f_roleDesc)) {
									level.setText(contact.f_roleDesc);
									server.setVisibility(View.GONE);
								} else {
									if (!TextUtils.isEmpty(contact.f_stringLevel))
										level.setText("Lv."+contact.f_stringLevel);

									server.setText(contact.f_roleJob);
								}
								
								device.setVisibility(View.VISIBLE);
								int onlineres = R.drawable.contact_offline;
								int onlinetextid = R.string.online_status_off;

								switch (contact.f_onlineStatus) {
								case 1:
									onlineres = R.drawable.contact_moblie_online;
									onlinetextid = R.string.online_status_mobile;
									break;
								case 2:
									onlineres = R.drawable.contact_chatting;
									onlinetextid = R.string.online_status_chatting;
									break;
								case 3:
									onlineres = R.drawable.contact_game_online;
									onlinetextid = R.string.online_status_game;
									break;
								case 4:
									onlineres = R.drawable.contact_gaming;
									onlinetextid = R.string.online_status_gaming;
									break;
								}
								device.setImageResource(onlineres);
								devicetext.setText(getString(onlinetextid));
								devicetext.setVisibility(View.VISIBLE);
								
							}else{
								server.setVisibility(View.GONE);
								device.setVisibility(View.GONE);
								devicetext.setVisibility(View.GONE);
								if(!TextUtils.isEmpty(contact.f_friendGroupCountStr)){
									level.setText(contact.f_friendGroupCountStr);
								}
							}
							
						}
					}else if (item instanceof AppContact) {
						
						AppContact aitem = (AppContact) item;
						
						ImageLoader.getInstance().displayImage(aitem.f_avatar, avatar, ImageOptions.AVATAR);
						sex = aitem.f_sex;

						nickname.setText(aitem.f_nickname);
						
						// For types 4, 5 and 6 the level line joins main-role parts with two
						// spaces. For example, name "A", no description, level "30" and job "B"
						// give "A  Lv.30  B"; a description replaces both the level and the job.
						if (selectedIndex < categories.size()) {
							ContactCategory category = categories.get(selectedIndex);
							if (category.type == 4
									|| category.type == 5
									|| category.type == 6) {
								nickname.setText(RemarkManager.getInstance().getRemarkByUserId(aitem.f_userId, aitem.f_nickname));
								server.setVisibility(View.GONE);
								String roles = "";
								
								if (!TextUtils.isEmpty(aitem.f_mainRoleName)) {
									roles += aitem.f_mainRoleName;
								} 
								if (!TextUtils.isEmpty(aitem.f_mainRoleDesc)) {
									roles += "  " + aitem.f_mainRoleDesc;
								} else {
									if (!TextUtils.isEmpty(aitem.f_mainRoleLevel)) {

										roles += "  Lv." + aitem.f_mainRoleLevel;
									}
									if (!TextUtils.isEmpty(aitem.f_mainRoleJob)) {
										roles += "  " + aitem.f_mainRoleJob;
									}
								}
								level.setText(roles);
								device.setVisibility(View.GONE);
							} else {
								
								// Other categories show a location icon with the distance text,
								// which is blank when no distance is set.
								device.setImageResource(R.drawable.location);
								device.setVisibility(View.VISIBLE);
								devicetext.setText(TextUtils.isEmpty(aitem.f_dist)?"":aitem.f_dist);
								devicetext.setVisibility(View.VISIBLE);
								level.setText(aitem.f_roleText);
								server.setText(aitem.f_mainRoleName);
							}
						} else {
							
							// With no valid selection only the distance is shown, in the server
							// line.
							level.setText("");
							server.setText(TextUtils.isEmpty(aitem.f_dist)?"":aitem.f_dist);
							device.setVisibility(View.GONE);
						}
					} else if (item instanceof OfficialAccountsItem) {
						final OfficialAccountsItem officialitem = (OfficialAccountsItem)item;
						ImageLoader.getInstance().displayImage(officialitem.f_icon, avatar, ImageOptions.OFFICIAL_ICON);
						
						name.setText(officialitem.f_name);
						name.setVisibility(View.VISIBLE);
						
						// The follow state is read once at bind time. The button shows the
						// followed image for states 1 and 2, and a click does anything only when
						// the state was 0.
						final int followState = officialitem.f_follow;
						
						ContactCategory category = categories.get(selectedIndex);
						// A category with mFollowType 0 never shows the follow button.
						if(category.mFollowType == 0)
							follow.setVisibility(View.GONE);
						else{
							if(followState == 1 || followState == 2){
								follow.setBackgroundResource(R.drawable.has_follow);
							}else {
								follow.setBackgroundResource(R.drawable.follow);
							}
							follow.setVisibility(View.VISIBLE);
						}
						
						follow.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(followState == 0){
									followOfficialAccount(officialitem);
									// The stat event is reported right after the request is
									// queued, before its result is known.
									StatReporter.report("22300", officialitem.f_accountId, -1, officialitem.f_gameId, "");
								}
							}
						});
						
						nickname.setVisibility(View.GONE);
						server.setVisibility(View.GONE);
						level.setVisibility(View.GONE);
						device.setVisibility(View.GONE);
					}
					
					// Sex 1 shows the male icon, 2 the female icon, and any other value, including
					// official accounts and group rows, hides the icon.
					sexicon.setVisibility(View.VISIBLE);
					if(sex  == 1){
						sexicon.setImageResource(R.drawable.contact_male);
					}else if (sex == 2) {
						sexicon.setImageResource(R.drawable.contact_female);
					}else{
						sexicon.setVisibility(View.GONE);
					}
				}
			} else if (type == TYPE_FOOTER) {
				// Footer rows show the SectionItem title, or empty text for anything else.
				TextView bottom = (TextView) convert.findViewById(R.id.bottom_text);
				Object item = getItemAt(key,section, position);
				bottom.setText(item instanceof ContactSectionItems.SectionItem ? ((ContactSectionItems.SectionItem)item).title : "");
				convert.setTag(item);
			}

			return convert;
		}
	};
	/** The names the contact pages use for the rows adapter. */
	protected SectionedAdapter itemAdapter = sectionedAdapter, targetAdapter = sectionedAdapter;
	
	/**
	 * Shows a progress dialog, then queues a follow request for the logged-in user and the
	 * account, with 1 as the third argument. The result arrives in the listener below.
	 */
	private void followOfficialAccount(final OfficialAccountsItem item){
		final TGTProgressDialog dialog = TGTProgressDialog.showProgress(getActivity(), getResources().getString(R.string.following));
		
		AccountMgr.PlatformAccountInfo platform = AccountMgr.getInstance().getPlatformAccountInfo();
		FollowAccountNetScene follow = new FollowAccountNetScene(platform.userId, item.f_accountId, 1);
		
		follow.setOnNetEndListener(new OnNetEndListener() {
			
			@Override
			public void onNetEnd(int errtype, int errCode, String errMsg,
					JSONObject responseData, Object userInfo) {
				// Success needs no transport error, a zero error code, a non-null body and a true
				// "data" field; any failure ends in the fail toast.
				boolean success = errtype == 0 && errCode == 0 && responseData != null;
				if(success){
					success = responseData.optBoolean("data");
				}
				
				// The dialog is dismissed first so it closes in both the success and the failure
				// case.
				dialog.dismiss();
				
				if(success){
					GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
					if(game != null){
						int gameId = game.f_gameId;
					}
					
					List list = new ArrayList();
					// The local item is marked followed and stored before the isAdded check, so
					// the stored state updates even when the fragment has already left its
					// activity.
					item.f_follow = 1;
					list.add(item);
					OfficialAccountsStorage.getInstance().updateList(list);
					// Everything after this touches getActivity and resources, which need the
					// fragment to still be attached when the reply arrives.
					if(!isAdded()){
						return;
					}
					
					TGTToast.showToast(getActivity(), getResources().getString(R.string.follow_success), 1);
					
					// Opens the official-account chat with the same extras a click on a followed
					// account uses.
					Intent intent = new Intent(getActivity(), ChatActivity.class);
					intent.putExtra("KEY_CHAT_SCENES", "OFFICAL_CHAT_SCENES");
					intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", item.f_accountId);
					startActivity(intent);
				}else if(isAdded()){
					TGTToast.showToast(getActivity(), getResources().getString(R.string.follow_fail), 0);
				}
			}
		});
		NetSceneQueue.getInstance().add(follow);
	}
	
	/**
	 * Routes a clicked row by the selected category's type. Types 0 and 8 open the role page;
	 * types 1 to 3 open a group chat or role page; types 4 to 7 open home pages, with type 5 also
	 * accepting roles; type 9 opens official accounts; type 10 opens group chats.
	 */
	protected void handleItemClick(Object item){
		
		ContactCategory category = categories.get(selectedIndex);
		
		if(category.type == 0 || category.type == 8){
			
			if(item != null && item instanceof Contact){
				Contact contact = (Contact)item;
					
				Role role = AccountMgr.getInstance().getCurrentRole();
				// -1 is passed as the viewer's role id when no role is current.
				startRoleAttribute(contact.f_roleId, role == null?-1:role.f_roleId);
				
			}
		}else if (category.type == 1 || category.type == 2 || category.type == 3) { 
			// Types 1 to 3 act only when the category has its own contact.
			Contact c = category.con;
			
			if (c != null && item != null && item instanceof Contact) {
				
				final Contact contact = (Contact) item;
				Role role = AccountMgr.getInstance().getCurrentRole();
				long myroleid = role!= null? role.f_roleId : 0;
				
				// A group contact opens a chat. If no relationship is stored yet, a group
				// relationship is built, marked with f_belongToType 1 and saved, and the contact
				// itself is saved before the chat starts.
				if(contact.f_groupType > 0){
					
					RoleFriendShip f = RoleFriendShipManager.getInstance().getShipByRoleContact(myroleid, contact.f_roleId);
					if(f == null) {
						
						f = RoleFriendShip.getGroupShip(contact, myroleid, true);
						
						f.f_belongToType = 1;
						RoleFriendShipStorage.getInstance().addOrUpdate(f);
					} 
					
					ContactStorage.getInstance().addOrUpdate(contact);
					
					ChatActivity.startChat(getActivity(), myroleid, contact.f_roleId, contact.f_friendGroupCountStr, f , null);
				}else{
					// The category contact's f_roleChat flag chooses the page: 1 saves the contact
					// and opens the role page from the current role, which needs a role; any other
					// value opens the page by role id alone.
					if(c.f_roleChat == 1){
						if(role != null){
							ContactStorage.getInstance().addOrUpdate(contact);
							if (contact.f_roleId == role.f_roleId) {
							}
							startRoleAttribute(contact.f_roleId, role.f_roleId);
						}
					}else{
						RoleAttributeActivity.launchByRoleId(getActivity(), contact.f_roleId);
					}
				}
			}
		}else if(category.type == 5){
			if(item != null){
				if(item instanceof AppContact){
					AppContact contact = (AppContact)item;
					
					startHomePage(contact.f_userId);
				}else if (item instanceof Contact) {
					Contact contact = (Contact)item;
					Role role = AccountMgr.getInstance().getCurrentRole();					
					if (role != null)
						startRoleAttribute(contact.f_roleId, role.f_roleId);
				}
			}
		}else if(category.type == 4 || category.type == 6 || category.type == 7){
			if(item != null && item instanceof AppContact){
				AppContact contact = (AppContact)item;
				
				startHomePage(contact.f_userId);
			}
		}else if(category.type == 9){
			if(item != null && item instanceof OfficialAccountsItem){
				Intent intent;
				final OfficialAccountsItem officialitem = (OfficialAccountsItem)item;
				if(officialitem.f_follow == 0){//非关注公众号进入设置界面
					intent = new Intent(getActivity(), OfficialSettingActivity.class);
					intent.putExtra("accountId", officialitem.f_accountId);
				}else{//已关注公众号进入聊天界面
					intent = new Intent(getActivity(), ChatActivity.class);
					intent.putExtra("KEY_CHAT_SCENES", "OFFICAL_CHAT_SCENES");
					intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", ((OfficialAccountsItem)item).f_accountId);
				}
				startActivity(intent);
			}
		}else if(category.type == 10){
			if(item != null && item instanceof Contact){
			
				Contact c = (Contact)item;
				
				Role role = AccountMgr.getInstance().getCurrentRole(); 
				// Group chats need a current role; without one the click does nothing.
				if(role == null){
					return;
				}
				
				// When no members of this group are cached, a members request is queued; the chat
				// opens at once either way and does not wait for it.
				List<Contact> list =  GroupMemberShipManager.getInstance().getGroupMemberByGroup(c.f_roleId);
				if(list != null && list.size() > 0){
					
				}else{
					GroupMembersScene scene = new GroupMembersScene(role, c);
					NetSceneQueue.getInstance().add(scene);
				}
				
				RoleFriendShip f = RoleFriendShipManager.getInstance().getShipByRoleContact(role.f_roleId, c.f_roleId);
				
				// Opens the group chat with the stored relationship, which may be null, and the
				// contact's f_groupId2.
				ChatActivity.startChatWithId(getActivity(), role.f_roleId, c.f_roleId, c.f_groupId2, c.f_friendGroupCountStr, f, null);
				
			}
		}
	}
	
	

}
