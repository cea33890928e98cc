/*
 * Shows the roles one account has on one area and server, and lets the user switch each role
 * between added and not added. onCreate picks the game id and reads the account, area id, server
 * id and area-server name from the intent. It then builds the list and queues a GetAreaRolesScene.
 * Every reply is handled on the UI thread: the load fills roleList, and a tap on a row queues a
 * NetSceneRoleOperate whose success flips that role's f_main flag and redraws the list. roleList
 * and each Role's f_main are the state shared by the loader, the click handler and RoleAdapter.
 */
package com.tencent.gamehelper.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.GetAreaRolesScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.NetSceneRoleOperate;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddRoleActivity extends BaseActivity {
   private ListView listView;
   private RoleAdapter adapter;
   /**
    * Only loadRoles fills this list, and RoleAdapter reads it by position; this class never
    * removes entries, it only changes their f_main flag.
    */
   private List<Role> roleList = new ArrayList();
   private int gameId;
   private LayoutInflater inflater;
   private String account;
   private String areaServerName;
   /**
    * areaId and serverId are -1 when the intent lacks the extras, and they are passed unchanged to
    * every scene this class queues.
    */
   private int areaId;
   private int serverId;

   private void initView() {
      this.setTitle("添加角色");
      this.listView = (ListView)this.findViewById(R.id.listview);
      this.adapter = new AddRoleActivity.RoleAdapter();
      this.listView.setAdapter(this.adapter);
      // The handler takes the Role from the row's tag, which RoleAdapter.getView sets, because the
      // adapter's getItem returns null.
      this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            if(itemView.getTag() != null && itemView.getTag() instanceof Role) {
               Role role = (Role)itemView.getTag();
               // An added role (f_main true) is removed with operation code 0; any other role is
               // added with code 1, the same code loadRoles uses.
               if(role.f_main) {
                  AddRoleActivity.this.showProgress("删除角色...");
                  StatReporter.reportRemoveRole();
                  NetSceneRoleOperate operateScene = new NetSceneRoleOperate(AddRoleActivity.this.gameId, role.f_roleId, AddRoleActivity.this.account, role.f_roleName, 0, AddRoleActivity.this.areaId, AddRoleActivity.this.serverId, role.f_stringLevel);
                  operateScene.setOnNetEndListener(new OnNetEndListener() {
                     public void onNetEnd(final int result, final int returnCode, final String message, final JSONObject response, Object userData) {
                        // The reply is moved to the UI thread because handling it hides the
                        // progress dialog, may show a toast and notifies the adapter.
                        AddRoleActivity.this.runOnUiThread(new Runnable() {
                           public void run() {
                              AddRoleActivity.this.hideProgress();
                              // The transport result and the server return code must both be 0
                              // before the local flag changes, so a failed request leaves the
                              // row's icon as it was.
                              if(result == 0 && returnCode == 0) {
                                 role.f_main = false;
                                 StatReporter.reportRemoveRoleSuccess();
                                 AddRoleActivity.this.adapter.notifyDataSetChanged();
                              } else {
                                 AddRoleActivity.this.showToast(message);
                                 StatReporter.reportRemoveRoleFailed(result, returnCode, message, response);
                              }

                           }
                        });
                     }
                  });
                  NetSceneQueue.getInstance().addScene(operateScene);
               } else {
                  AddRoleActivity.this.showProgress("添加角色...");
                  StatReporter.reportAddRole(AddRoleActivity.this.gameId);
                  NetSceneRoleOperate operateScene = new NetSceneRoleOperate(AddRoleActivity.this.gameId, role.f_roleId, AddRoleActivity.this.account, role.f_roleName, 1, AddRoleActivity.this.areaId, AddRoleActivity.this.serverId, role.f_stringLevel);
                  operateScene.setOnNetEndListener(new OnNetEndListener() {
                     public void onNetEnd(final int result, final int returnCode, final String message, final JSONObject response, Object userData) {
                        AddRoleActivity.this.runOnUiThread(new Runnable() {
                           public void run() {
                              AddRoleActivity.this.hideProgress();
                              if(result == 0 && returnCode == 0) {
                                 role.f_main = true;
                                 StatReporter.reportAddRoleSuccess(AddRoleActivity.this.gameId);
                                 AddRoleActivity.this.adapter.notifyDataSetChanged();
                              } else {
                                 AddRoleActivity.this.showToast(message);
                                 StatReporter.reportAddRoleFailed(result, returnCode, message, response, AddRoleActivity.this.gameId);
                              }

                           }
                        });
                     }
                  });
                  NetSceneQueue.getInstance().addScene(operateScene);
               }
            }

         }
      });
   }

   private void loadRoles() {
      this.showProgress("加载中...");
      GetAreaRolesScene rolesScene = new GetAreaRolesScene(this.gameId, this.account, this.areaId, this.serverId);
      rolesScene.setOnNetEndListener(new OnNetEndListener() {
         public void onNetEnd(final int result, final int returnCode, final String message, final JSONObject response, Object userData) {
            AddRoleActivity.this.runOnUiThread(new Runnable() {
               public void run() {
                  AddRoleActivity.this.hideProgress();
                  View emptyView;
                  if(result == 0 && returnCode == 0) {
                     // When a successful reply has no data array, nothing is appended and no empty
                     // view is attached.
                     JSONArray array = response.optJSONArray("data");
                     if(array != null) {
                        for(int i = 0; i < array.length(); ++i) {
                           JSONObject item = array.optJSONObject(i);
                           if(item != null) {
                              try {
                                 Role role = new Role();
                                 role.f_roleId = JsonUtils.getLong(item, "roleId");
                                 // getString and getInt throw on a missing roleName or add field,
                                 // which sends the item to the catch; level uses optString and so
                                 // does not throw when absent.
                                 role.f_roleName = item.getString("roleName");
                                 role.f_stringLevel = item.optString("level");
                                 boolean added;
                                 // Only an add value of exactly 1 marks the role as added; 0, 2 or
                                 // any other number leaves it unadded.
                                 if(item.getInt("add") == 1) {
                                    added = true;
                                 } else {
                                    added = false;
                                 }

                                 role.f_main = added;
                                 // a role marked as added on the server but missing locally is added again
                                 if(role.f_main && RoleManager.getInstance().getRoleByRoleId(role.f_roleId) == null) {
                                    // This re-add request has no listener, so its outcome neither
                                    // changes the row nor shows progress, and the role is listed
                                    // as added either way.
                                    NetSceneRoleOperate operateScene = new NetSceneRoleOperate(AddRoleActivity.this.gameId, role.f_roleId, AddRoleActivity.this.account, role.f_roleName, 1, AddRoleActivity.this.areaId, AddRoleActivity.this.serverId, role.f_stringLevel);
                                    NetSceneQueue.getInstance().addScene(operateScene);
                                 }

                                 AddRoleActivity.this.roleList.add(role);
                              } catch (Exception e) {
                                 // malformed entries are skipped
                              }
                           }
                        }

                        // The empty view is inflated and added to the list's parent after the
                        // load; it starts GONE and ListView.setEmptyView shows it only when the
                        // adapter reports zero rows.
                        emptyView = AddRoleActivity.this.inflater.inflate(R.layout.role_empty_view, null);
                        ((ViewGroup)AddRoleActivity.this.listView.getParent()).addView(emptyView);
                        emptyView.setVisibility(View.GONE);
                        AddRoleActivity.this.listView.setEmptyView(emptyView);
                        AddRoleActivity.this.adapter.notifyDataSetChanged();
                     }
                  } else {
                     // On failure the same empty layout carries an error text, and because
                     // roleList received nothing the list shows that message.
                     emptyView = AddRoleActivity.this.inflater.inflate(R.layout.role_empty_view, null);
                     ((ViewGroup)AddRoleActivity.this.listView.getParent()).addView(emptyView);
                     emptyView.setVisibility(View.GONE);
                     ((TextView)emptyView.findViewById(R.id.emptytext)).setText("获取角色信息失败，请稍后重试");
                     AddRoleActivity.this.listView.setEmptyView(emptyView);
                     AddRoleActivity.this.adapter.notifyDataSetChanged();
                  }

               }
            });
         }
      });
      NetSceneQueue.getInstance().addScene(rolesScene);
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.addrole);
      // A positive currentGameId from AccountManageActivity2 takes precedence; otherwise the
      // current game from AccountMgr is used, and with neither the activity finishes before any
      // view is set up.
      if(AccountManageActivity2.currentGameId <= 0) {
         GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
         if(gameItem == null) {
            this.finish();
            return;
         }

         this.gameId = gameItem.f_gameId;
      } else {
         this.gameId = AccountManageActivity2.currentGameId;
      }

      this.inflater = LayoutInflater.from(this);
      this.account = this.getIntent().getStringExtra("account");
      this.areaId = this.getIntent().getIntExtra("KEY_AREA_ID", -1);
      this.serverId = this.getIntent().getIntExtra("KEY_SERVER_ID", -1);
      this.areaServerName = this.getIntent().getStringExtra("KEY_AREASERVER_NAME");
      // initView has to run before loadRoles, because the load callback uses listView, adapter and
      // the click handler that initView installs.
      this.initView();
      this.loadRoles();
   }

   protected void onDestroy() {
      super.onDestroy();
   }

   /**
    * getItem returns null and getItemId 0, so code that needs a row's Role reads the view tag set
    * in getView.
    */
   private class RoleAdapter extends BaseAdapter {
      public int getCount() {
         return AddRoleActivity.this.roleList.size();
      }

      public Object getItem(int position) {
         return null;
      }

      public long getItemId(int position) {
         return 0L;
      }

      public View getView(int position, View convertView, ViewGroup parent) {
         if(convertView == null) {
            // A recycled row keeps its inflated layout; the title, area text, icon and tag are all
            // set again below, so no role from an earlier position stays attached.
            convertView = AddRoleActivity.this.inflater.inflate(R.layout.addrole_item, null);
         }

         Role role = AddRoleActivity.this.roleList.get(position);
         TextView titleView = (TextView)convertView.findViewById(R.id.title);
         TextView areaView = (TextView)convertView.findViewById(R.id.area);
         ImageView operaView = (ImageView)convertView.findViewById(R.id.opera);
         titleView.setText(role.f_roleName);
         areaView.setText(AddRoleActivity.this.areaServerName);
         // The check-mark drawable marks an added role and the unchecked box one that can be
         // added, so notifyDataSetChanged after a toggle swaps the image.
         if(role.f_main) {
            operaView.setImageResource(R.drawable.verify_right_label);
         } else {
            operaView.setImageResource(R.drawable.addgame_img_check_nor);
         }

         convertView.setTag(role);
         return convertView;
      }
   }
}
