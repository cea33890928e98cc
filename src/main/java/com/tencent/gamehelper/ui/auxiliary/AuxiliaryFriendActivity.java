/*
 * Shows the full list of the main role's online friends. onCreate sets the loading state and
 * queues a RoleFriendShipScene. When the scene ends, the UI thread either fills FriendAdapter from
 * ContactManager's online friends or shows a retry layout that resets the views and queues a new
 * request. Each row offers a spectate button when the contact's f_watch is 1, and a chat button
 * otherwise.
 */
package com.tencent.gamehelper.ui.auxiliary;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.RoleFriendShipScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.chat.OpenBlackChatFragment;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AuxiliaryFriendActivity extends BaseActivity {
	
	private ListView friendlist;
	private FriendAdapter friendAdapter;
	private View retrylayout;
	private ProgressBar progressBar;
	/**
	 * Set by loadOnlineFriends. The chat button reads it to pass the current user's role id.
	 */
	private Role mainRole;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auxiliary_friend_layout);
        initViews();
    	
        loadOnlineFriends();
    }
    
    private void initViews(){
    	setTitle(R.string.share_friends);
    	retrylayout = findViewById(R.id.retrylayout);
    	progressBar = (ProgressBar) findViewById(R.id.progressBar);
    	friendlist = (ListView) findViewById(R.id.friendlist);
    	friendAdapter = new FriendAdapter();
    	friendlist.setAdapter(friendAdapter);
    	
    	// Starting state shows only the progress bar. Retry calls initViews again, which also
    	// makes a new adapter and sets it on the list.
    	friendlist.setVisibility(View.GONE);
    	retrylayout.setVisibility(View.GONE);
    	progressBar.setVisibility(View.VISIBLE);
    }
    
    private void loadOnlineFriends(){
    	GameItem currentGame = AccountMgr.getInstance().getCurrentGameInfo();
    	// With no current game or no main role, no request is made and the progress bar stays
    	// visible.
    	if(currentGame != null){
    		mainRole = RoleManager.getInstance().getMainRoleByGameId(currentGame.f_gameId);
    		if(mainRole != null) {
    			RoleFriendShipScene scene = new RoleFriendShipScene(mainRole);
        		scene.setOnNetEndListener(new OnNetEndListener() {

    				@Override
    				public void onNetEnd(final int errType, final int errCode,
    						String errMsg, JSONObject responseJson, Object param) {
    					// View changes go through runOnUiThread, which runs at once when already
    					// on the UI thread and posts there otherwise.
    					runOnUiThread(new Runnable(){
    					
    						@Override
    						public void run() {
    							// Success needs errType and errCode both to be 0. The list then
    							// comes from ContactManager, not from responseJson.
    							if (errType == 0 && errCode == 0) {
    								List<Contact> list = ContactManager.getInstance().getOnlineFriendsByRole(mainRole);
    								friendlist.setVisibility(View.VISIBLE);
    								retrylayout.setVisibility(View.GONE);
    								progressBar.setVisibility(View.GONE);
    								friendAdapter.setFriends(list);
    							} else {
    								friendlist.setVisibility(View.GONE);
    								retrylayout.setVisibility(View.VISIBLE);
    								// Retry resets to the loading state and queues a fresh scene
    								// for the same lookup.
    								retrylayout.setOnClickListener(new View.OnClickListener() {
    									@Override
    									public void onClick(View v) {
    										initViews();
    										loadOnlineFriends();
    									}
    								});
    								progressBar.setVisibility(View.GONE);
    							}
    						}
    					});
    				}
    			});
        		NetSceneQueue.getInstance().add(scene);
    		}
    	}
    }
    
    private class FriendAdapter extends BaseAdapter{
    	/**
    	 * The adapter keeps its own list. setFriends copies into it, so later changes to the
    	 * caller's list don't reach the rows.
    	 */
    	private List<Contact> friends = new ArrayList<>();

		@Override
		public int getCount() {
			return friends.size();
		}

		@Override
		public Object getItem(int position) {
			return getContact(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and reused. Each bind sets every view, including the button's
			// text, background and listener, so a recycled row never keeps the previous contact's
			// action.
			if(convertView == null){
				convertView = LayoutInflater.from(AppInitializer.getInstance().getContext())
						.inflate(R.layout.auxiliary_friend_item, null);
			}
			CircleImageView avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
			TextView name= (TextView) convertView.findViewById(R.id.name);
			TextView status= (TextView) convertView.findViewById(R.id.status);
			TextView level= (TextView) convertView.findViewById(R.id.level);
			TextView btn = (TextView) convertView.findViewById(R.id.btn);
			final Contact contact = getContact(position);
			ImageLoader.getInstance().displayImage(contact.f_roleIcon, avatar, ImageOptions.AVATAR_OPTIONS);
			name.setText(contact.f_roleName);

			// f_onlineStatus 0 shows offline (离线) in grey and 4 shows in-game (游戏中) in green. 1, 3
			// or any other value shows online (在线) in blue.
			if(contact.f_onlineStatus == 0){
				status.setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.c_a9a9a9));
				status.setText("·"+"离线");
			}else if(contact.f_onlineStatus == 1 || contact.f_onlineStatus == 3){
				status.setTextColor(0xff00a5e0);
				status.setText("·"+"在线");
			}else if(contact.f_onlineStatus == 4){
				status.setTextColor(0xff14ce8f);
				status.setText("·"+"游戏中");
			}else{
				status.setTextColor(0xff00a5e0);
				status.setText("·"+"在线");
			}

			// With f_watch 1, the button launches OpenBlackChatFragment with the current game, the
			// contact, the server id as a string and the contact's f_newOriginalRoleId. Otherwise
			// it opens ChatActivity keyed by the contact's and the main role's role ids.
			if(contact.f_watch == 1){
				btn.setText("观战");
				btn.setBackgroundResource(R.drawable.common_btn_bg);
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						OpenBlackChatFragment.launch(AuxiliaryFriendActivity.this,AccountMgr.getInstance().getCurrentGameInfo(), contact,"1",
       					 	""+contact.f_serverId,contact.f_newOriginalRoleId);
					}
				});
			}else{
				btn.setText("聊天");
				btn.setBackgroundResource(R.drawable.common_btn_bg);
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AuxiliaryFriendActivity.this, ChatActivity.class);
					    intent.putExtra("KEY_CHAT_SCENES", "GAME_CHAT_SCENES");
					    intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", contact.f_roleId);
					    intent.putExtra("KEY_CHAT_ROLE_PRIMARY_KEY", mainRole.f_roleId);
					    intent.putExtra("key_chat_type", 0);
					    startActivity(intent);
					}
				});
			}
			level.setText(contact.f_stringLevel+" "+contact.f_roleJob);
			return convertView;
		}
		
		public void setFriends(List<Contact> list){
			// A null list leaves the adapter empty, and the list is redrawn either way.
			friends.clear();
			if(list != null){
				friends.addAll(list);
			}
			notifyDataSetChanged();
		}
		
		public Contact getContact(int position){
			return friends.get(position);
		}
    	
    }

}
